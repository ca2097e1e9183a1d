/*
 * Shows a bottom-sheet confirmation with a caller-supplied label and Yes and Dismiss actions. The
 * row position passed in arguments is kept, and on Yes it is handed to the host activity through
 * FragmentToActivityCommunicator before the sheet closes, while Dismiss just closes the sheet.
 */
package com.valrimex.flash.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.valrimex.flash.R
import com.valrimex.flash.constants.LABEL
import com.valrimex.flash.ui.interfaces.FragmentToActivityCommunicator
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomSheetConfirmFragment : BottomSheetDialogFragment(), View.OnClickListener {

    private var fragmentToActivityCommunicator: FragmentToActivityCommunicator? = null

    /**
     * Holds -1 only when the fragment has no arguments at all; a Bundle without "position" gives 0
     * from getInt.
     */
    private var positionSelected: Int = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FragmentToActivityCommunicator, or this cast throws
        // when the sheet is attached.
        fragmentToActivityCommunicator = activity as FragmentToActivityCommunicator
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        positionSelected = arguments?.getInt("position") ?: -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(
            R.layout.bottom_sheet_confirm,
            container, false
        )
        view.findViewById<TextView>(R.id.tv_sure_text).text = arguments?.getString(LABEL)
        // The cancel line is hidden and the confirm button is relabelled, so the sheet shows only
        // the label and a Yes button.
        view.findViewById<TextView>(R.id.tv_cancel_text).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvYesCancel).text = "Yes"
        view.findViewById<TextView>(R.id.tvYesCancel).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this)

        return view
    }




    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvYesCancel -> {
                // The host is told first, then the sheet is closed.
                fragmentToActivityCommunicator?.onYesSelected(positionSelected)
                dismiss()
            }
            R.id.tvDismiss -> dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
