/*
 * Item listener for the paired-device list that keeps a single selection. The clicked row becomes
 * "yes" and every other row becomes "no" in selections, which DeviceConnectClickListener later
 * scans. The adapter is then notified so the rows redraw with the new marks.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class SelectItemClickListener implements AdapterView.OnItemClickListener {
    final MSCardSaleSignatureActivity.PairedDevicesTask pairedDevicesTask;
    final ArrayList options;
    final ArrayList<String> selections;
    final MSCardSaleSignatureActivity.OptionListAdapter adapter;

    SelectItemClickListener(MSCardSaleSignatureActivity.PairedDevicesTask pairedDevicesTask, ArrayList options, ArrayList<String> selections, MSCardSaleSignatureActivity.OptionListAdapter optionListAdapter) {
        this.pairedDevicesTask = pairedDevicesTask;
        this.options = options;
        this.selections = selections;
        this.adapter = optionListAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loop runs over the size of options, so selections must be at least as long. For
        // example, with 3 options, a click on row 1 gives [no, yes, no].
        for (int i = 0; i < options.size(); i++) {
            if (i == position) selections.set(position, "yes");
            else selections.set(i, "no");
        }
        adapter.notifyDataSetChanged();
    }
}
