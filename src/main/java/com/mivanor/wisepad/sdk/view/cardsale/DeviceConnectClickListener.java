/*
 * Connect button of the paired-device dialog. It finds the chosen row in selections, a list
 * holding "yes" or "no" for each row as SelectItemClickListener writes it, and disables the print
 * action layout. If a printer service exists, it asks that service to connect to the paired device
 * at the chosen index. It then dismisses the dialog.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import java.util.ArrayList;

class DeviceConnectClickListener implements View.OnClickListener {
    final MSCardSaleSignatureActivity.PairedDevicesTask pairedDevicesTask;
    final ArrayList<String> selections;
    final Dialog deviceListDlg;

    DeviceConnectClickListener(MSCardSaleSignatureActivity.PairedDevicesTask pairedDevicesTask, ArrayList<String> selections, Dialog deviceListDlg) {
        this.pairedDevicesTask = pairedDevicesTask;
        this.selections = selections;
        this.deviceListDlg = deviceListDlg;
    }

    @Override
    public void onClick(View v) {
        // first selected device, or the first one when nothing is selected
        int position = 0;
        for (int i = 0; i < selections.size(); i++) {
            // The check ignores case. For example, [no, yes, no] gives 1, and [no, no] leaves the
            // default of 0.
            if (selections.get(i).equalsIgnoreCase("yes")) {
                position = i;
                break;
            }
        }
        pairedDevicesTask.activity.printActionLayout.setEnabled(false);
        if (pairedDevicesTask.activity.printerService != null) {
            // position indexes pairedDevices, so that list must line up with selections and hold
            // an entry at each index selections can produce.
            pairedDevicesTask.activity.printerService.connectDevice((BluetoothDevice) pairedDevicesTask.activity.pairedDevices.get(position));
        }
        deviceListDlg.dismiss();
    }
}
