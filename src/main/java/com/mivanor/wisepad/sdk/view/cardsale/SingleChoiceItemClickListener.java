/*
 * Radio-style selection for the device list: the tapped row's entry in selections becomes "yes",
 * every other entry becomes "no", and then the adapter redraws.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class SingleChoiceItemClickListener implements AdapterView.OnItemClickListener {

    final ArrayList choices;
    final ArrayList selections;
    final CardSaleActivity.WisepadDeviceAdapter adapter;
    final CardSaleActivity activity;

    SingleChoiceItemClickListener(CardSaleActivity cardsaleactivity, ArrayList arraylist, ArrayList arraylist1, CardSaleActivity.WisepadDeviceAdapter wisepaddeviceadapter) {
        activity = cardsaleactivity;
        choices = arraylist;
        selections = arraylist1;
        adapter = wisepaddeviceadapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // mark the tapped row "yes" and every other row "no"
        int k = 0;
        // The bound is choices.size(), so selections needs at least that many entries. For
        // example, with 3 choices and a tap on row 1, selections becomes ["no","yes","no"].
        for (; k < choices.size(); k++) {
            if (k == position) {
                selections.set(position, "yes");
            } else {
                selections.set(k, "no");
            }
        }

        adapter.notifyDataSetChanged();
    }
}
