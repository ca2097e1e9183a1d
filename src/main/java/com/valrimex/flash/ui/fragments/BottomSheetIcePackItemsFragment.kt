package com.valrimex.flash.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valrimex.flash.R

// the orders that carry refrigerated items
class BottomSheetIcePackItemsFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ListView>(R.id.list1).adapter = ArrayAdapter(requireContext(),
            android.R.layout.simple_list_item_1, arguments?.getStringArrayList("ICE_PACK_ORDERS") ?: arrayListOf<String>())
    }
}
