/*
 * Records the tapped EMI option on the list activity. Its index becomes selectedPosition, and its
 * tenure, bank code, rate and amount go into the pending fields read when the sale starts; then
 * the adapter redraws.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;
import android.widget.AdapterView;

import com.mivanor.wisepad.sdk.data.EMIData;

import java.util.ArrayList;

class EmiTenureItemClickListener implements AdapterView.OnItemClickListener {
    final MSEmiListView.EmiResponseListener owner;
    /**
     * Holds EMIData entries in the same order as the list rows, since position indexes it
     * directly.
     */
    final ArrayList emiList;
    final MSEmiListView.EmiAdapter adapter;


    EmiTenureItemClickListener(MSEmiListView.EmiResponseListener tokenlistener, ArrayList emilist, MSEmiListView.EmiAdapter emiadapter) {
        owner = tokenlistener;
        emiList = emilist;
        adapter = emiadapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        owner.activity.selectedPosition = position;
        owner.activity.pendingCardNumber = ((EMIData) emiList.get(position)).emiTenure;
        owner.activity.pendingPin = ((EMIData) emiList.get(position)).emiBankCode;
        owner.activity.pendingTokenNumber = ((EMIData) emiList.get(position)).emiRate;
        owner.activity.pendingSessionId = ((EMIData) emiList.get(position)).emiAmt;
        adapter.notifyDataSetChanged();
    }
}
