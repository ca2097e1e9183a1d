/*
 * Records the tapped bin row on the EMI activity. The row's getEmiTotal value becomes
 * expectedBinPrefix and its index becomes selectedBinIndex, and Next is enabled before the adapter
 * redraws.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;
import android.widget.AdapterView;

class SelectionItemClickListener implements AdapterView.OnItemClickListener {
    final MSEMICardSaleActivity activity;

    SelectionItemClickListener(MSEMICardSaleActivity msEMICardSaleActivity) {
        activity = msEMICardSaleActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // PayClickListener goes ahead only when this value is non-empty.
        activity.expectedBinPrefix = activity.visibleBins.get(position).getEmiTotal();
        activity.selectedBinIndex = position;
        activity.binNextButton.setEnabled(true);
        activity.binAdapter.notifyDataSetChanged();
    }
}
