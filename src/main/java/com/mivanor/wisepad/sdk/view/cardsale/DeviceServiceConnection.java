/*
 * Binds the signature activity to the local device-controller service. On connect it takes the
 * controller from the binder, stores it on the activity, and initialises it with a new device
 * response listener. On disconnect it sets the activity's deviceController to null.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mivanor.wisepad.sdk.device.MSWisepadDeviceController;

class DeviceServiceConnection implements ServiceConnection {

    final MSCardSaleSignatureActivity activity;

    DeviceServiceConnection(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // cast the IBinder and get the device controller instance
        try {
            // A failed cast or initialisation is swallowed by the empty catch. deviceController
            // then keeps whatever was assigned before the failure.
            MSWisepadDeviceController.LocalBinder binder = (MSWisepadDeviceController.LocalBinder) service;
            activity.deviceController = binder.getService();
            if (activity.deviceController != null) {
                activity.deviceController.initMswipeWisepadDeviceController(activity.new DeviceResponseListener(), true, false, false, false, null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.deviceController = null;
    }
}
