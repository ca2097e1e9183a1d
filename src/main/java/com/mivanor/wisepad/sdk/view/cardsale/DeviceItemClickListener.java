/*
 * Connects the controller to the Bluetooth device at the tapped row of a device-list dialog, then
 * closes the dialog.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {

    final CardSaleActivity.DeviceListTask owner;
    /**
     * Must line up index-for-index with the list rows, because position is used directly to fetch
     * the BluetoothDevice to connect to.
     */
    final ArrayList devices;
    final Dialog dialog;

    DeviceItemClickListener(CardSaleActivity.DeviceListTask devicelisttask, ArrayList arraylist, Dialog dialog1) {
        owner = devicelisttask;
        devices =  arraylist;
        dialog = dialog1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A null controller skips the connect, but the dialog is still dismissed.
        if (owner.activity.wisepadController != null) {
            owner.activity.wisepadController.connect((BluetoothDevice) devices.get(position));
        }
        dialog.dismiss();
    }
}
