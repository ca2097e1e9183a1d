/*
 * Shows a list of Item rows with name, quantity and a checkbox, and passes row taps and checkbox
 * toggles to an OnItemCheckListener along with the bound position. While onBindViewHolder runs,
 * the onBind flag is raised so that setting a recycled checkbox's state does not reach the
 * listener. When partial delivery is switched on through isPartialDelivery, the checkbox state is
 * left alone and the box is disabled. It is switched on by isPartialDelivery, which must be called
 * before rows are bound because it does not refresh the list.
 */
package com.valrimex.flash.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrimex.flash.R
import com.valrimex.flash.models.Item
import com.valrimex.flash.ui.interfaces.OnItemCheckListener

class PickUpAdapter(
    private val onItemCheckListener: OnItemCheckListener,
    private val context: Context,
    private var items: List<Item>
) : RecyclerView.Adapter<PickUpAdapter.ViewHolder>() {
    private val TAG = PickUpAdapter::class.java.simpleName
    // Set while binding so check changes made by the adapter itself are not reported
    private var onBind = false
    /**
     * When true, rows keep their checkbox state, the box is disabled and the plain quantity text
     * is shown.
     */
    private var partialDelivery = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.items_row_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A recycled holder still carries the previous bind's listener, so the isChecked
        // assignment below would fire it if this flag were not set.
        onBind = true
        val item = items[position]
        holder.view.tag = item
        holder.txtBatchNo.text = item.displayName
        if (!partialDelivery) holder.checkBox.isChecked = item.isSelected
        // This text stays only in partial mode; otherwise the branch below replaces it, e.g.
        // quantity 5 and selectedQuantity 3 on a selected item gives "X 3 Qty".
        holder.txtQty.text = "X " + item.quantity + " qty"
        // A tap on the row reports the position captured at bind time, with false as the second
        // argument, unlike a checkbox tick, which sends true.
        holder.itemView.setOnClickListener {
            onItemCheckListener.onItemCheck(
                position,
                false
            )
        }
        if (partialDelivery) {
            holder.checkBox.isEnabled = false
        } else {
            if (item.isSelected) {
                holder.txtQty.text = "X " + item.selectedQuantity.toString() + " Qty"
            } else {
                holder.txtQty.text = "X " + item.quantity + " Qty"
            }
        }
        // Replaces any earlier listener, so only toggles made by the user after binding are
        // reported, as onItemCheck(position, true) or onItemUncheck(position).
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!onBind) {
                if (isChecked) {
                    onItemCheckListener.onItemCheck(position, true)
                } else {
                    onItemCheckListener.onItemUncheck(position)
                }
            }
        }
        onBind = false
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Only sets the flag; rows already on screen change only when they are next bound.
     */
    fun isPartialDelivery(boolean: Boolean) {
        partialDelivery = boolean
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox
        val txtBatchNo: TextView
        val txtQty: TextView
        val imgNext: ImageView

        init {
            checkBox = view.findViewById(R.id.checkbox_tick)
            txtBatchNo = view.findViewById(R.id.txt_batch_no)
            txtQty = view.findViewById(R.id.txt_qty)
            imgNext = view.findViewById(R.id.img_next)
        }
    }

}
