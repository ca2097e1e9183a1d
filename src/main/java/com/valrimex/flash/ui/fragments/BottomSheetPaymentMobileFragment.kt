package com.valrimex.flash.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.di.component.DaggerFragmemntComponent
import com.valrimex.flash.models.CallStatus
import com.valrimex.flash.models.SuccessPaymentLink
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.FragmentToActivity
import com.valrimex.flash.presenter.PaymentLinkPresenter
import com.valrimex.flash.presenter.presenter_view.CommonViews

// sends the payment link to the mobile number the driver enters
class BottomSheetPaymentMobileFragment : BaseBottomSheetFragment(), CommonViews {

    lateinit var paymentLinkPresenter: PaymentLinkPresenter
    private var taskItem: TaskItem? = null
    private var phone = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_payment_mobile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DaggerFragmemntComponent.builder().networkComponent((requireActivity().application as FlashApplication).networkComponent).build().inject(this)
        paymentLinkPresenter.onAttachView(requireActivity(), this)
        taskItem = arguments?.getSerializable("taskItem") as TaskItem?
        view.findViewById<EditText>(R.id.edit_mobile).setText(taskItem?.contact)
        view.findViewById<View>(R.id.btn_continue).setOnClickListener {
            phone = view.findViewById<EditText>(R.id.edit_mobile).text.toString()
            if (phone.length == 10) {
                showProgress()
                paymentLinkPresenter.onSendPaymentLink(taskItem!!.taskId, phone)
            }
        }
    }

    override fun onFailure(t: Throwable) {
        hideProgress()
        processError(t)
    }

    override fun onCallFinish(result: CallStatus) {}

    override fun ontaskCompleteSuccess(amount: Double) {}

    override fun onPaymentSuccess(result: SuccessPaymentLink) {
        hideProgress()
        (activity as FragmentToActivity).onPyamentLinkSuccess(result, phone)
        dismiss()
    }
}
