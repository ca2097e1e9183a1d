package com.valrimex.flash.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.flash.R
import com.valrimex.flash.models.Item

// the items the customer cannot return
class NonReturnableAdapter(private val context: Context, private val items: MutableList<Item>) :
    RecyclerView.Adapter<NonReturnableAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.items_row_view, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = items[position].displayName
        holder.quantity.text = "X ${items[position].quantity} qty"
        holder.check.visibility = View.GONE
    }

    override fun getItemCount() = items.size

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.txt_batch_no)
        val quantity: TextView = v.findViewById(R.id.txt_qty)
        val check: View = v.findViewById(R.id.checkbox_tick)
    }
}
