/*
 * Broadcast receiver that forwards the issuer script carried in an intent's "issuerScript" extra
 * to whichever reader type the controller is using. It first records on the controller whether a
 * script arrived. It then passes the script, or null, to the WisePad or WisePOS device. For the
 * Welbera type it sends a status code along with the script instead.
 */
package com.mivanor.wisepad.sdk.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class IssuerScriptReceiver extends BroadcastReceiver {
    final MSWisepadDeviceController owner;

    IssuerScriptReceiver(MSWisepadDeviceController controller) {
        super();
        this.owner = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String script = intent.getStringExtra("issuerScript");
        // A missing extra counts as no script: the flag is cleared and null is forwarded, and
        // Welbera gets status "FFFF" where a present script gets "00".
        if (script == null) {
            this.owner.issuerScriptPresent = false;
            if (this.owner.deviceType == MSWisepadDeviceController.MswipeDeviceType.DEVICE_WISEPAD) {
                this.owner.wisepadDevice.sendOnlineProcessResult(null);
                return;
            } else if (this.owner.deviceType == MSWisepadDeviceController.MswipeDeviceType.DEVICE_WISEPOS) {
                this.owner.wisePosDevice.sendOnlineProcessResult(null);
                return;
            } else {
                // Any other device type only has the flag updated and receives nothing.
                if (this.owner.deviceType == MSWisepadDeviceController.MswipeDeviceType.DEVICE_WELBERA) {
                    this.owner.sendWelberaResult("FFFF", null);
                    return;
                }
            }
        } else {
            this.owner.issuerScriptPresent = true;
            if (this.owner.deviceType == MSWisepadDeviceController.MswipeDeviceType.DEVICE_WISEPAD) {
                this.owner.wisepadDevice.sendOnlineProcessResult(script);
                return;
            } else if (this.owner.deviceType == MSWisepadDeviceController.MswipeDeviceType.DEVICE_WISEPOS) {
                this.owner.wisePosDevice.sendOnlineProcessResult(script);
                return;
            } else {
                if (this.owner.deviceType == MSWisepadDeviceController.MswipeDeviceType.DEVICE_WELBERA) {
                    this.owner.sendWelberaResult("00", script);
                    return;
                }
            }
        }
    }
}
