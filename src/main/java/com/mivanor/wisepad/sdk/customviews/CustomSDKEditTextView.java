/*
 * An EditText that sets the regular typeface from the shared SdkConfig instance in both
 * constructors, so views built from XML and views built in code match.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mivanor.wisepad.sdk.data.SdkConfig;

public class CustomSDKEditTextView extends EditText {

    SdkConfig fonts = SdkConfig.getInstance();

    public CustomSDKEditTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        setTypeface(fonts.robotoRegular);
    }

    public CustomSDKEditTextView(Context context) {
        super(context);

        setTypeface(fonts.robotoRegular);
    }

}
