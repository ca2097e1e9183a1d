/*
 * A TextView that sets the light typeface from the shared SdkConfig instance in both its
 * XML-inflation constructor and its code-only constructor.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.data.SdkConfig;

public class CustomSDKTextView extends TextView {

    SdkConfig fonts = SdkConfig.getInstance();

    public CustomSDKTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        setTypeface(fonts.robotoLight);
    }

    public CustomSDKTextView(Context context) {
        super(context);

        setTypeface(fonts.robotoLight);
    }

}
