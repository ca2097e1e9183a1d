package com.evretec.smartposapi.ped;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** SafetyPed's screen on/off receiver: gives the touch screen back to Android while the screen is off. */
class ScreenStateReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SafetyPed.switchTouchScreen(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
    }
}
