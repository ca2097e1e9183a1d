/*
 * Broadcast receiver that maps a connection state string to the top-bar host icon on the signature
 * screen. Each incoming state is compared, ignoring case, with three messages looked up by code
 * from ErrorMessages. The first match picks the icon and whether it animates, and a state that
 * matches none leaves the icon as it is.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivanor.sdk.network.errors.ErrorMessages;
import com.mivanor.wisepad.sdk.R;

/**
 * Updates the host connection indicator in the top bar from broadcast state changes.
 */
final class HostStatusReceiver extends BroadcastReceiver {
    final MSCashSaleSignatureView signatureView;

    HostStatusReceiver(MSCashSaleSignatureView signatureView) {
        this.signatureView = signatureView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getExtras().getString("state");
        if (state.equalsIgnoreCase(ErrorMessages.getMessage(signatureView, 10007))) {
            // First state: the active host icon is shown and animated with the screen's alpha
            // animation.
            signatureView.positionImage.startAnimation(signatureView.alphaAnimation);
            signatureView.positionImage.setImageResource(R.drawable.ms_topbar_img_host_active);
        } else if (state.equalsIgnoreCase(ErrorMessages.getMessage(signatureView, 10008))) {
            // Clearing the animation stops anything started by the first state before the static
            // active icon is set.
            signatureView.positionImage.setAnimation(null);
            signatureView.positionImage.setImageResource(R.drawable.ms_topbar_img_host_active);
        } else if (state.equalsIgnoreCase(ErrorMessages.getMessage(signatureView, 10009))) {
            // Third state: the animation is cleared and the inactive icon is shown.
            signatureView.positionImage.setAnimation(null);
            signatureView.positionImage.setImageResource(R.drawable.ms_topbar_img_host_inactive);
        }
    }
}
