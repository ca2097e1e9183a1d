/*
 * A TextView in the regular SdkConfig typeface. Only the XML-inflation constructor also sets its
 * text to the lower-cased static currency code; the code-only constructor sets the typeface alone.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.data.SdkConfig;

public class CustomSDKCurrencyTextView extends TextView {

    SdkConfig fonts = SdkConfig.getInstance();

    public CustomSDKCurrencyTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.setText(SdkConfig.currencyCode.toLowerCase());
        setTypeface(fonts.robotoRegular);
    }

    public CustomSDKCurrencyTextView(Context context) {
        super(context);

        setTypeface(fonts.robotoRegular);
    }

}
