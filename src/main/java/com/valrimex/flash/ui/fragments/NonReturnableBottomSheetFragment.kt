package com.valrimex.flash.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valrimex.flash.R
import com.valrimex.flash.ui.activity.MainActivity

// tells the driver what cannot be returned; back to the home screen on dismiss when asked
class NonReturnableBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_sure_text).text = arguments?.getString("LABEL")
        view.findViewById<TextView>(R.id.tv_cancel_text).text = arguments?.getString("errorDisplayText")
        view.findViewById<View>(R.id.tvYesCancel).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvDismiss).apply {
            setText(R.string.ok)
            setOnClickListener { dismiss() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (arguments?.getBoolean("showMainActivity") == true && activity != null)
            startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
