/*
 * Confirm button for a device-picker dialog. It scans the "yes"/"no" selection strings, connects
 * the controller to the matching BluetoothDevice and dismisses the dialog.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import java.util.ArrayList;

class DeviceSelectConfirmListener implements View.OnClickListener {

    /**
     * Only its size is used here, as the bound for scanning selections.
     */
    final ArrayList choices;
    final ArrayList selections;
    final Dialog dialog;
    final CardSaleActivity activity;
    final ArrayList devices;

    DeviceSelectConfirmListener(CardSaleActivity cardsaleactivity, ArrayList arraylist, ArrayList arraylist1, ArrayList arraylist2, Dialog dialog1) {
        activity = cardsaleactivity;
        choices = arraylist;
        selections =  arraylist1;
        // Indexed with the same index as selections, so both lists must share one order.
        devices =  arraylist2;
        dialog =  dialog1;
    }

    @Override
    public void onClick(View view) {
        int i = 0;
        int j = 0;

        // first row marked "yes" wins; falls back to the first device
        do {
            if (j >= choices.size()) {
                break;
            }
            // With selections ["no","yes","yes"], the loop stops at j=1, so device 1 is connected
            // and the later "yes" is ignored.
            if (((String) selections.get(j)).equalsIgnoreCase("yes")) {
                i = j;
                break;
            }
            j++;
        } while (true);

        // A null controller means no connect, but the dialog is still dismissed.
        if (activity.wisepadController != null) {
            activity.wisepadController.connect((BluetoothDevice) devices.get(i));
        }
        dialog.dismiss();
    }
}
