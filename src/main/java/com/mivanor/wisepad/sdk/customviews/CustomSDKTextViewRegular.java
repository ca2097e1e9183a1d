/*
 * A TextView that sets the regular typeface from the shared SdkConfig instance in both
 * constructors, so views built from XML and views built in code match.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.data.SdkConfig;

public class CustomSDKTextViewRegular extends TextView {

    SdkConfig fonts = SdkConfig.getInstance();

    public CustomSDKTextViewRegular(Context context, AttributeSet attrs) {

        super(context, attrs);

        setTypeface(fonts.robotoRegular);
    }

    public CustomSDKTextViewRegular(Context context) {
        super(context);

        setTypeface(fonts.robotoRegular);
    }

}
