package com.valrimex.flash.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valrimex.flash.R
import com.valrimex.flash.constants.SELECTED_PRIORITY
import com.valrimex.flash.constants.TOTAL_ORDER
import com.valrimex.flash.ui.interfaces.FragmentToActivityCommunicator

// picks the delivery number (priority 1..TOTAL_ORDER) of the task at "position"
class DeliveryNumberBottomsheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val position = arguments?.getInt("position")
        view.findViewById<ListView>(R.id.list1).apply {
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, (1..TOTAL_ORDER).toList())
            setOnItemClickListener { _, _, index, _ ->
                SELECTED_PRIORITY = index + 1
                (activity as FragmentToActivityCommunicator).onPriorityChange(position)
                dismiss()
            }
        }
    }
}
