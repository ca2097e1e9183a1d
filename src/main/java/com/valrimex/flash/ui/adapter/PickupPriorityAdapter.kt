/*
 * Adapter whose rows are filled by PrioritizePickupPresenter. The item count comes from
 * presenter.count, and each bind hands the holder to the presenter as a PickupPriorityTaskRow,
 * which then calls the holder's setters for that position. The holder in turn passes checkbox
 * changes and call-icon taps back to the presenter with its current adapterPosition. As a result
 * the presenter holds all of the data, and the views only display it and report events.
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
import com.valrimex.flash.presenter.PrioritizePickupPresenter
import com.valrimex.flash.presenter.presenter_view.PickupPriorityTaskRow

class PickupPriorityAdapter(private val context: Context, private val presenter: PrioritizePickupPresenter) : RecyclerView.Adapter<PickupPriorityAdapter.ViewHolder>() {

    /**
     * Holds the same presenter as the adapter so its listeners can report events without going
     * through the adapter.
     */
    class ViewHolder(v: View, val presenter: PrioritizePickupPresenter) : RecyclerView.ViewHolder(v), PickupPriorityTaskRow {
        private val view: View = v
        private val taskType: TextView = v.findViewById(R.id.tvTaskType)
        private val orderId: TextView = v.findViewById(R.id.tvTaskOrderNo)
        private val tvlbn: TextView = v.findViewById(R.id.tvLBN)
        private val address: TextView = v.findViewById(R.id.tvTaskAddress)
        private val priority: TextView = v.findViewById(R.id.tvTaskPriority)
        private val checkBox: CheckBox = v.findViewById(R.id.cbTaskCheck)
        private val ivQuestion: ImageView = v.findViewById(R.id.ivQuestion)
        private val imTick: ImageView = v.findViewById(R.id.imTick)
        private val ivCall: ImageView = v.findViewById(R.id.img_call_customer)

        override fun setTaskType(type: String) {
            taskType.text = type
        }

        override fun setOrderId(id: String) {
            orderId.text = id
        }

        /**
         * The LBN text is set even when hidden, so a later visible call only needs the flag to
         * show it.
         */
        override fun setLBN(visibility: Boolean, lbn: String) {
            if (visibility) {
                tvlbn.visibility = View.VISIBLE
            } else {
                tvlbn.visibility = View.GONE
            }
            tvlbn.text = lbn
        }

        override fun setAddress(addressStr: String) {
            this.address.text = addressStr
        }

        /**
         * The parameter sets the checked state, not visibility: the checkbox is always shown, and
         * the priority label and question icon are always hidden.
         */
        override fun setCheckBox(visibility: Boolean) {
            checkBox.visibility = View.VISIBLE
            checkBox.isChecked = visibility
            priority.visibility = View.GONE
            ivQuestion.visibility = View.GONE
        }

        /**
         * The listener reads adapterPosition when it fires rather than the bind position, so it
         * follows the row after moves.
         */
        override fun setOnCLickListeners() {

            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                presenter.onCheckChanged(adapterPosition, isChecked)
            }
        }

        /**
         * Shows the call icon; nothing in this holder hides it again, so it stays visible on a
         * recycled row.
         */
        override fun setCall() {
            ivCall.visibility = View.VISIBLE
            ivCall.setOnClickListener {
                // -1 is RecyclerView.NO_POSITION, returned while the holder has no current
                // position, so taps in that state are dropped.
                if (adapterPosition != -1) {
                    presenter.callCustomer(adapterPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recyclerview_order_task_row, parent, false)
        return ViewHolder(view, presenter)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The presenter decides which setters to call for this position.
        presenter.onBindPriorityTaskRowView(position, holder)
    }

    override fun getItemCount() = presenter.count
}
