/*
 * Item click handler for the printer choice list. selections holds one "yes" or "no" string per
 * entry in choices, and a tap rewrites the whole list so that only the tapped position is "yes".
 * The adapter is then told to redraw so the marks update.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Marks the clicked printer as selected ("yes") and all others as "no".
 */
final class PrinterChoiceItemClickListener implements AdapterView.OnItemClickListener {
    final MSCashSaleSignatureView.PairedDevicesTask owner;
    final ArrayList choices;
    final ArrayList selections;
    final MSCashSaleSignatureView.ChoiceAdapter adapter;

    PrinterChoiceItemClickListener(MSCashSaleSignatureView.PairedDevicesTask owner, ArrayList choices, ArrayList selections, MSCashSaleSignatureView.ChoiceAdapter adapter) {
        this.owner = owner;
        this.choices = choices;
        this.selections = selections;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selections must be at least as long as choices, because every index of choices is
        // written. Example: with three printers, tapping position 1 gives no, yes, no.
        for (int i = 0; i < choices.size(); i++) {
            if (i == position) {
                selections.set(position, "yes");
            } else {
                selections.set(i, "no");
            }
        }
        adapter.notifyDataSetChanged();
    }
}
