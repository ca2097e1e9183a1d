package com.valrimex.flash.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.flash.R
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.ui.interfaces.OnItemSelected

// attempted, blocked or cancelled tasks of the trip, each with its status
class TasksAttemptedAdapter(private val context: Context, private val items: List<TaskItem>,
                            private val onItemSelected: OnItemSelected) : RecyclerView.Adapter<TasksAttemptedAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_all_tasks, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task = items[position]
        holder.taskType.text = task.type
        holder.orderId.text = "Order id #${task.referenceId}"
        holder.customerName.text = task.name
        holder.address.text = "${task.flatNumber}, ${task.streetName}, ${task.landmark}, ${task.city} ${task.state} ${task.pincode}"
        holder.taskStatus.text = task.status
        holder.priority.visibility = View.GONE
        holder.itemView.setOnClickListener { onItemSelected.onItemSelected(task) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val taskType: TextView = v.findViewById(R.id.tvTaskType)
        val orderId: TextView = v.findViewById(R.id.tvTaskOrderNo)
        val address: TextView = v.findViewById(R.id.tvTaskAddress)
        val taskStatus: TextView = v.findViewById(R.id.tvTaskStatus)
        val customerName: TextView = v.findViewById(R.id.tvName)
        val priority: TextView = v.findViewById(R.id.tvTaskPriority)
    }
}
