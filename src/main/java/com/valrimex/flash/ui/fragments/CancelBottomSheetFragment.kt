package com.valrimex.flash.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valrimex.flash.R

// every item is returned: the delivery is to be cancelled instead
class CancelBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_sure_text).setText(R.string.msg_confirm_cancel)
        view.findViewById<View>(R.id.tvYesCancel).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvDismiss).apply {
            setText(R.string.ok)
            setOnClickListener { dismiss() }
        }
    }
}
