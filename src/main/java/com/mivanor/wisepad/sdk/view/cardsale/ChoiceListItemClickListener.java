/*
 * Single-choice click handler installed by ListSelectionItemClickListener. It rewrites the
 * holder's shared selections list so that only the tapped index reads "yes", then redraws the
 * adapter.
 */
package com.mivanor.wisepad.sdk.view.cardsale;

import android.view.View;
import android.widget.AdapterView;

class ChoiceListItemClickListener implements AdapterView.OnItemClickListener {

    final ListSelectionItemClickListener holder;

    ChoiceListItemClickListener(ListSelectionItemClickListener listselectionitemclicklistener) {
        holder = listselectionitemclicklistener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        // mark the tapped option "yes" and every other option "no"
        for (int i = 0; i < holder.options.length; i++) {
            // The loop bound is options.length, so selections must hold at least that many
            // entries, or set throws IndexOutOfBoundsException.
            if (i == position) {
                holder.selections.set(position, "yes");
            } else {
                holder.selections.set(i, "no");
            }
        }

        holder.adapter.notifyDataSetChanged();
    }
}
