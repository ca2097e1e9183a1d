package com.valrimex.flash.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.flash.R
import com.valrimex.flash.models.Item
import com.valrimex.flash.ui.interfaces.OnItemCheckListener
import com.valrimex.flash.ui.interfaces.OnSpinnerItemSelected

// one row per batch: tick to take it, choose how many
class BatchAdapter(private val context: Context, private val items: MutableList<Item>,
                   private val onItemCheckListener: OnItemCheckListener,
                   private val onSpinnerItemSelected: OnSpinnerItemSelected) : RecyclerView.Adapter<BatchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_batch, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.batch.text = item.batchNumber
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = item.isSelected
        holder.check.setOnCheckedChangeListener { _, checked ->
            if (checked) onItemCheckListener.onItemCheck(position, false) else onItemCheckListener.onItemUncheck(position)
        }
        holder.quantity.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, (1..(item.quantity ?: 1)).toList())
        holder.quantity.setSelection(maxOf(item.selectedQuantity - 1, 0))
        holder.quantity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, selectedPos: Int, id: Long) =
                onSpinnerItemSelected.onItemSelected(position, selectedPos)
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun getItemCount() = items.size

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val check: CheckBox = v.findViewById(R.id.checkbox_tick)
        val batch: TextView = v.findViewById(R.id.txt_batch_no)
        val quantity: Spinner = v.findViewById(R.id.spinner_list)
    }
}
