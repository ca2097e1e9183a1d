/*
 * Shows a horizontal list of dates as day of month plus short month, with a weekday label under
 * each, and highlights the single date the user last tapped. The first entry is labelled "Today".
 * A tap stores the position, redraws every row so the old highlight is cleared, and then reports
 * the position to OnItemCLickListener.
 */
package com.valrimex.flash.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrimex.flash.R
import com.valrimex.flash.ui.interfaces.OnItemCLickListener

import java.util.Calendar
import java.util.Date
import java.util.Locale

class PostponeDateAdapter(private val context: Context, private val list: ArrayList<Date>, private val onItemCLickListener: OnItemCLickListener) : RecyclerView.Adapter<PostponeDateAdapter.DateHolder>() {

    /**
     * -1 means no date is highlighted until the first tap.
     */
    private var selected = -1

    override fun onCreateViewHolder(root: ViewGroup, viewType: Int): DateHolder {
        return DateHolder(LayoutInflater.from(context).inflate(R.layout.date_adapter, root, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DateHolder, position: Int) {
        val date = list[position]
        val calendar = Calendar.getInstance()
        calendar.time = date
        // The month name follows the device locale; for example, the 5th of March in English shows
        // "5 Mar".
        holder.tv_date.text = "${calendar.get(Calendar.DAY_OF_MONTH)} ${calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())}"

        // Position 0 is labelled "Today" whatever date it holds; the other positions show the
        // short weekday name.
        when (position) {
            0 -> {
                holder.tv_day.text = "Today"
            }
            else -> {
                holder.tv_day.text = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            }
        }
        if (position==selected){
            holder.itemView.setBackgroundResource(R.drawable.date_background_selected)
        }else{
            holder.itemView.setBackgroundResource(R.drawable.date_background)
        }
        holder.itemView.setOnClickListener {
            // notifyDataSetChanged rebinds every row, so the previously selected row returns to
            // the plain background.
            selected=position
            notifyDataSetChanged()
            onItemCLickListener.onItemClick(position)
        }
    }


    class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_date = view.findViewById<TextView>(R.id.tv_date)
        val tv_day = view.findViewById<TextView>(R.id.tv_day)
    }
}
