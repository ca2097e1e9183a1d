package com.mivanor.wisepad.sdk.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The SDK's processing dialog, inflated from the resources that aapt built, found by the SDK's own R ids.
@RunWith(RobolectricTestRunner.class)
public class SdkProcessingDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTitleAndTheDefaultMessageAndStopsWhenDismissed() {
        SdkProcessingDialog dialog = new SdkProcessingDialog(context, "Login");
        dialog.show();

        assertEquals("Login", ((TextView) dialog.findViewById(R.id.progess_dlg_TXT_title)).getText().toString());
        assertEquals(context.getString(R.string.processing),
                ((TextView) dialog.findViewById(R.id.progess_dlg_LBL_processing)).getText().toString());
        CustomSDKProgressAnimView progress = (CustomSDKProgressAnimView) dialog.findViewById(R.id.progess_dlg_CPA_processing);
        assertTrue(progress.animating);

        dialog.dismiss();
        assertFalse(progress.animating);
    }

    @Test
    public void eachTickHighlightsTheNextStepAndWrapsAround() {
        SdkProcessingDialog dialog = new SdkProcessingDialog(context, "Sale", "Authorising");
        dialog.show();
        CustomSDKProgressAnimView progress = (CustomSDKProgressAnimView) dialog.findViewById(R.id.progess_dlg_CPA_processing);
        dialog.dismiss();
        SdkProgressHandler handler = new SdkProgressHandler(progress);
        View[] steps = {progress.progressStep1, progress.progressStep2, progress.progressStep3};

        for (int tick = 0; tick < 4; tick++) {
            handler.handleMessage(Message.obtain());
            int lit = tick % 3;
            for (int i = 0; i < 3; i++) {
                int colour = context.getColor(i == lit ? R.color.blue : R.color.light_grey);
                assertEquals("tick " + tick + " step " + i, colour,
                        ((GradientDrawable) steps[i].getBackground()).getColor().getDefaultColor());
            }
            assertEquals((tick + 1) % 3, progress.stepIndex);
        }
    }
}
