/*
 * Renders a list of day earnings as an expandable list: each group row is one DayWiseBreakup
 * showing its date and net total, and each child row is one DayWiseLineItem from that day's
 * lineItems. Groups and children are looked up by position straight from the constructor list, so
 * the getters and both view builders read the same data. Both view builders reuse a recycled view
 * when one is supplied and reset every state-dependent property on it. Amounts are always shown as
 * a magnitude, with the sign carried only by the text template and its colour.
 */
package com.valrimex.flash.ui.expandableRecyclerView

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valrimex.flash.R
import com.valrimex.flash.models.DayWiseBreakup
import com.valrimex.flash.models.DayWiseLineItem
import com.valrimex.flash.util.getDateString

import kotlin.math.abs

class ExpandableListAdapter(private val context: Context, private val list: List<DayWiseBreakup>, private val exp: ExpandableListView) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int {
        return list.size
    }



    override fun getChildrenCount(groupPosition: Int): Int {
        // Every group must have a non-null lineItems list, because the !! throws on null; the same
        // holds in getChild.
        return list[groupPosition].lineItems!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return list[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return list[groupPosition].lineItems!![childPosition]
    }

    /**
     * Ids are plain positions, so they shift when the list changes, which is why hasStableIds
     * returns false.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // A recycled row keeps the colour, typeface and arrow angle from its last use, so both
        // branches below set all three.
        var convertView = convertView
        val item = getGroup(groupPosition) as DayWiseBreakup
        if (convertView == null) {
            val infalInflater = LayoutInflater.from(context)
            convertView = infalInflater.inflate(R.layout.item_earning_day, null)
        }
        val tvDate = convertView!!.findViewById<View>(R.id.item_number) as TextView
        val tvTotal = convertView.findViewById<View>(R.id.content) as TextView
        val llDate = convertView.findViewById<View>(R.id.ll_first_tile) as LinearLayout
        val ivArrowDown = convertView.findViewById<View>(R.id.iv_arrow_down) as ImageView
        // An open group gets the highlight colour, a bold date and an arrow turned 180 degrees; a
        // closed one resets all three.
        if (isExpanded) {
            llDate.setBackgroundColor(ContextCompat.getColor(context, R.color.earning_day_open))
            tvDate.setTypeface(tvDate.typeface, Typeface.BOLD)
            ivArrowDown.setRotation(180f)
        } else {
            llDate.setBackgroundColor(ContextCompat.getColor(context, com.mivanor.wisepad.sdk.R.color.white))
            // Passing null restores the default typeface rather than keeping the bold one from a
            // previously expanded row.
            tvDate.setTypeface(null, Typeface.NORMAL)
            ivArrowDown.setRotation(0f)
        }

        tvDate.text = getDateString(item.date)
        val strDayBreakup: String = context.getString(R.string.incentive_text)
        tvTotal.text = String.format(strDayBreakup, item.totalAmount)

            // A zero or positive total uses the incentive template in the positive colour; a
            // negative total uses the penalty template with its absolute value, so -50 is shown as
            // the penalty text formatted with 50 in red.
            if (item.totalAmount>=0){
                tvTotal.text = String.format(strDayBreakup, item.totalAmount)
                tvTotal.setTextColor(ContextCompat.getColor(context, R.color.earning_positive))
            }else{
                val strDayPenalty: String = context.getString(R.string.penalty_text)
                tvTotal.text = String.format(strDayPenalty, abs(item.totalAmount))
                tvTotal.setTextColor(ContextCompat.getColor(context, R.color.red))
            }

        return convertView
    }


    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        // Child rows are recycled the same way, so the subtitle, value colour and divider are set
        // on every call.
        var convertView = convertView
        val item = getChild(groupPosition, childPosition) as DayWiseLineItem
        if (convertView == null) {
            val infalInflater = LayoutInflater.from(context)
            convertView = infalInflater.inflate(R.layout.item_earning_line, null)

        }
        val tvLineItem = convertView!!.findViewById<View>(R.id.tvLineItem) as TextView
        val tvValue = convertView.findViewById<View>(R.id.tv_value) as TextView
        val viewDivider = convertView.findViewById<View>(R.id.divider) as View
        val tvSubLineItem = convertView.findViewById<View>(R.id.tvsubLineItem) as TextView

        tvLineItem.text = item.displayText
        // The subtitle is shown only when subDisplayText is neither null nor empty; otherwise it
        // is removed from the layout.
        if (!item.subDisplayText.isNullOrEmpty()){
            tvSubLineItem.text = item.subDisplayText
            tvSubLineItem.visibility = View.VISIBLE

        }else{
            tvSubLineItem.visibility = View.GONE
        }

        // Only the exact, case-sensitive type "penalty" is shown in red with the penalty template;
        // any other type, including null, is shown in green as an incentive. Both branches format
        // the absolute amount.
        if (item.type == "penalty") {
            val strDayAmount: String = context.getString(R.string.penalty_text)
            tvValue.text = String.format(strDayAmount, abs(item.amount))
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.red))

        } else {
            val strDayAmount: String = context.getString(R.string.incentive_text)
            tvValue.text = String.format(strDayAmount, abs(item.amount))
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.earning_green))
        }

        // The divider is dropped under the last child so no line separates a group's final item
        // from the next group.
        if (isLastChild) {
            viewDivider.visibility = View.GONE
        } else {
            viewDivider.visibility = View.VISIBLE

        }

        return convertView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
