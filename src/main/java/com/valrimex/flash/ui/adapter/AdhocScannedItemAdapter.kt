/*
 * Lists scanned ad hoc order IDs in a RecyclerView and keeps no data of its own. The item count
 * and row binding come from CompleteAdhocPresenter, which fills each ItemHolder through the
 * ScannedItemRow methods. Delete taps go back to the presenter with the row's position.
 */
package com.valrimex.flash.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrimex.flash.R
import com.valrimex.flash.presenter.CompleteAdhocPresenter
import com.valrimex.flash.presenter.presenter_view.ScannedItemRow

class AdhocScannedItemAdapter(private val mContext: Context, private val presenter: CompleteAdhocPresenter) : RecyclerView.Adapter<AdhocScannedItemAdapter.ItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_view_complete_adhoc, parent, false)
        return ItemHolder(view, presenter)
    }

    override fun getItemCount(): Int {
        return presenter.getCount()
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        presenter.onBindScannedItemRow(position, holder)
    }

    /**
     * Keeps its own presenter reference so its click handler can report deletes without going
     * through the adapter.
     */
    class ItemHolder(view: View, private val presenter: CompleteAdhocPresenter) : RecyclerView.ViewHolder(view), ScannedItemRow {
        private val order_id: TextView = view.findViewById(R.id.order_id)
        private val delete:ImageView = view.findViewById(R.id.checked)
        override fun setOrderId(orderId: String) {
            order_id.text = orderId
        }

        /**
         * The delete listener is attached only when the presenter calls this method during
         * binding.
         */
        override fun setOnCLickListeners() {
            delete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // adapterPosition is read at tap time, so it follows the row's current place
                    // after earlier rows are removed; it can be RecyclerView.NO_POSITION (-1) if
                    // the holder has left the list.
                    presenter.onItemDelete(adapterPosition)
                }
            })
        }

    }


}
