/*
 * On its first item click, replaces itself on the list view with a ChoiceListItemClickListener
 * that shares this object's options, selections and adapter.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

class ListSelectionItemClickListener implements AdapterView.OnItemClickListener {

    final CardSaleActivity.ControllerResponseHandler handler;
    final ListView listView;
    final String[] options;
    final ArrayList selections;
    final CardSaleActivity.WisepadDeviceAdapter adapter;

    ListSelectionItemClickListener(CardSaleActivity.ControllerResponseHandler responsehandler, ListView listview, String as[], ArrayList arraylist, CardSaleActivity.WisepadDeviceAdapter wisepaddeviceadapter) {
        handler = responsehandler;
        listView = listview;
        options = as;
        selections = arraylist;
        adapter = wisepaddeviceadapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tap that triggers the swap does not itself mark a selection; only later taps go
        // through the new listener and update the "yes"/"no" list.
        listView.setOnItemClickListener(new ChoiceListItemClickListener(this));
    }
}
