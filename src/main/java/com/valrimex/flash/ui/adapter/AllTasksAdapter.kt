/*
 * Binds a fixed list of TaskItem objects to task cards and reports the TaskItem of a tapped card
 * through OnItemSelected. Each bind picks the reference ID to show from the packaging preference
 * and builds the order line with or without a delivery slot. It also sets a status badge whose
 * text comes from the row's position and whose background is decided by the task's priority.
 * ViewHolder looks up each card's views once, when the row is inflated.
 */
package com.valrimex.flash.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valrimex.flash.R
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.type.PriorityType
import com.valrimex.flash.ui.interfaces.OnItemSelected
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.getTimeString
import com.valrimex.flash.util.setColor

class AllTasksAdapter(private val context: Context, private val items: List<TaskItem>,
                      private val onItemSelected: OnItemSelected) : RecyclerView.Adapter<AllTasksAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_all_tasks, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val lot = items[position]
        // Both visibilities are reset on every bind because holders are recycled between rows.
        holder.priority.visibility = View.GONE
        holder.taskStatus.visibility = View.VISIBLE
        // The tag lets code that holds only the view get back to its TaskItem.
        holder.view.tag = lot
        holder.taskType.text = lot.type
        // packageId is shown only when packaging is enabled and packageId is non-empty; otherwise
        // referenceId is used, so with packaging on and a packageId of "" the row falls back to
        // referenceId.
        val refId = if (PreferenceHelper.enablePackaging && lot.packageId != null && lot.packageId!!.isNotEmpty())
            lot.packageId else {
            lot.referenceId
        }
        val slotStart = lot.slotStart
        val slotEnd = lot.slotEnd

        // The slot form needs both ends; if either slotStart or slotEnd is null, the plain "Order
        // id #" text is used instead.
        slotStart?.let {
            slotEnd?.let {
                // The slot reads as start, " - ", end, for example "10:00 - 12:00" if
                // getTimeString returns those values.
                var timeString = slotStart.getTimeString()
                timeString += " - "
                timeString += slotEnd.getTimeString()
                val timeAndOrder = String.format(context.getString(R.string.order_id_with_postponed_slot), refId, timeString)
                holder.orderId.setColor(timeAndOrder, "|", ContextCompat.getColor(context, R.color.slot_text_color))

            } ?: run {
                holder.orderId.text = "Order id #$refId"
            }

        } ?: run {
            holder.orderId.text = "Order id #$refId"
        }

        // The LBN label is shown only when packaging is enabled.
        if (PreferenceHelper.enablePackaging) {
            holder.tvLBN.visibility = View.VISIBLE
            holder.tvLBN.text = String.format(context.getString(R.string.lbn_id_label), lot.lbn)
        }
        holder.customerName.text = lot.name
        // Any null among the address fields appears as the text "null", because string templates
        // don't skip nulls.
        holder.address.text = "${lot.flatNumber}, ${lot.streetName}, ${lot.landmark}, ${lot.city} ${lot.state} ${lot.pincode}"
        // The badge follows the position: row 0 is "next", row 1 is "in progress" and every later
        // row is "pending".
        when (position) {
            0 -> holder.taskStatus.setBackgroundResource(R.drawable.task_status_gray)
            1 -> holder.taskStatus.setBackgroundResource(R.drawable.task_status_green)
            else -> holder.taskStatus.setBackgroundResource(R.drawable.task_status_yellow)
        }
        when (position) {
            0 -> holder.taskStatus.text = context.getString(R.string.next)
            1 -> holder.taskStatus.text = context.getString(R.string.in_progress)
            else -> holder.taskStatus.text = context.getString(R.string.pending)
        }
        // This check runs last, so it decides the badge background for every row: a HIGH priority
        // task shows the take_now text and background, and any other task keeps its position text
        // on the gray background.
        if (lot.priorityType == PriorityType.HIGH.name) {
            holder.taskStatus.text = context.getString(R.string.take_now)
            holder.taskStatus.setBackgroundResource(R.drawable.take_now_background)
        } else
            holder.taskStatus.setBackgroundResource(R.drawable.task_status_gray)

        // The listener captures the lot from this bind, so a recycled card reports the task it
        // currently shows.
        holder.priorityCardItem.setOnClickListener {
            onItemSelected.onItemSelected(lot)

        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Views are found once per inflated card and reused across binds.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val view: View = v
        val taskType: TextView = v.findViewById(R.id.tvTaskType)
        val orderId: TextView = v.findViewById(R.id.tvTaskOrderNo)
        val address: TextView = v.findViewById(R.id.tvTaskAddress)
        val taskStatus: TextView = v.findViewById(R.id.tvTaskStatus)
        val customerName: TextView = v.findViewById(R.id.tvName)
        val priority: TextView = v.findViewById(R.id.tvTaskPriority)
        val priorityCardItem: CardView = v.findViewById(R.id.priorityCardItem)
        val tvLBN: TextView = v.findViewById(R.id.tvLBN)

    }

}
