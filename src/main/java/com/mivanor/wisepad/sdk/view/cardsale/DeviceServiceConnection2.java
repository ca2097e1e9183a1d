/*
 * Service connection for a CardSaleActivity. When the device service binds, it stores the service
 * as the activity's wisepadController, sets bound, and initializes the controller with the
 * activity's response listener and its pending, enabled and running flags. The card read mode
 * depends on the device type: WISEPOS_PLUS also accepts tap, while other devices accept only swipe
 * or insert. On disconnect it clears bound and the controller reference.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;

class DeviceServiceConnection2 implements ServiceConnection {
    final CardSaleActivity activity;

    DeviceServiceConnection2(CardSaleActivity cardSaleActivity) {
        activity = cardSaleActivity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        try {
            // The cast succeeds only for the controller's own LocalBinder. If the cast throws, the
            // catch runs before any field is assigned, so the activity stays unchanged.
            MSWisepadDeviceController.LocalBinder localBinder = (MSWisepadDeviceController.LocalBinder) binder;
            activity.wisepadController = localBinder.getService();
            activity.bound = true;

            if (activity.wisepadController != null) {
                if (MSWisepadDeviceController.getDeviceType() == MSWisepadDeviceController.DeviceType.WISEPOS_PLUS) {
                    activity.wisepadController.initMswipeWisepadDeviceController(activity.responseListener, activity.requestPending, false, activity.enabled, activity.alreadyRunning, MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT_OR_TAP);
                } else {
                    activity.wisepadController.initMswipeWisepadDeviceController(activity.responseListener, activity.requestPending, false, activity.enabled, activity.alreadyRunning, MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        activity.bound = false;
        activity.wisepadController = null;
    }
}
