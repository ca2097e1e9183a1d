/*
 * Shows ad hoc pickup tasks as rows with a name and an address, and leaves the count and binding
 * to AdhocPickupPresenter. The presenter writes each row through the AdhocPickupRowView methods on
 * the holder. A tap on a row is sent back to the presenter with that row's position.
 */
package com.valrimex.flash.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrimex.flash.R
import com.valrimex.flash.presenter.AdhocPickupPresenter
import com.valrimex.flash.presenter.presenter_view.AdhocPickupRowView

class AdhocpickupAdapter(private val mContext: Context, private val presenter: AdhocPickupPresenter) : RecyclerView.Adapter<AdhocpickupAdapter.AdhocPickupHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdhocPickupHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_view_adhoc, parent, false)
        return AdhocPickupHolder(view, presenter)
    }

    override fun getItemCount(): Int {
        return presenter.getCount()
    }

    override fun onBindViewHolder(holder: AdhocPickupHolder, position: Int) {
        presenter.onBindAdhocPickupRowView(position, holder)
    }

    /**
     * Holds its own presenter reference so the row's listener can call the presenter directly.
     */
    class AdhocPickupHolder(view: View, private val adhocPickupPresenter: AdhocPickupPresenter) : RecyclerView.ViewHolder(view), AdhocPickupRowView {
        private val customerName: TextView = view.findViewById(R.id.tvName)
        private val customerAddress: TextView = view.findViewById(R.id.tvTaskAddress)


        override fun setName(name: String) {
            customerName.text = name
        }

        override fun setAddress(address: String) {
            customerAddress.text = address
        }

        /**
         * The listener goes on itemView, so a tap anywhere on the row counts; it is attached only
         * when the presenter calls this method.
         */
        override fun setOnClickListener() {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                  // The position is looked up at click time rather than bind time, so it stays
                  // correct if rows shift; it may be NO_POSITION (-1) if the row was removed.
                  adhocPickupPresenter.onItemClicked(adapterPosition)
                }
            })
        }



    }

}
