/*
 * A Button that sets the regular typeface from the shared SdkConfig instance in both constructors,
 * so views built from XML and views built in code match.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.mivanor.wisepad.sdk.data.SdkConfig;

public class CustomSDKButtonRegular extends Button {

    SdkConfig fonts = SdkConfig.getInstance();

    public CustomSDKButtonRegular(Context context, AttributeSet attrs) {

        super(context, attrs);

        setTypeface(fonts.robotoRegular);
    }

    public CustomSDKButtonRegular(Context context) {
        super(context);

        setTypeface(fonts.robotoRegular);
    }

}
