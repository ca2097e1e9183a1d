package com.valrimex.flash.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.flash.R
import com.valrimex.flash.models.Item
import com.valrimex.flash.ui.interfaces.OnItemCLickListener

// the scanned items; a tap asks to take the item off the list
class ScanMedicineAdapter(private val context: Context, private val items: ArrayList<Item>,
                          private val onItemCLickListener: OnItemCLickListener) : RecyclerView.Adapter<ScanMedicineAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.items_row_view, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.displayName
        holder.quantity.text = "X ${item.selectedQuantity} qty"
        holder.itemView.setOnClickListener { onItemCLickListener.onItemClick(position) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.txt_batch_no)
        val quantity: TextView = v.findViewById(R.id.txt_qty)
    }
}
