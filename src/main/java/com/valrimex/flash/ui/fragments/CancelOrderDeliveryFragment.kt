package com.valrimex.flash.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.data.CommonRequest
import com.valrimex.flash.di.component.DaggerFragmemntComponent
import com.valrimex.flash.models.CallStatus
import com.valrimex.flash.models.SuccessPaymentLink
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.CancelOrderPresenter
import com.valrimex.flash.presenter.presenter_view.CommonViews
import com.valrimex.flash.ui.activity.MainActivity
import com.valrimex.flash.util.FetchLocation
import com.valrimex.flash.util.PreferenceHelper

// confirms that the customer cancelled the delivery or pickup
class CancelOrderDeliveryFragment : BaseBottomSheetFragment(), CommonViews {

    lateinit var cancelOrderPresenter: CancelOrderPresenter
    private var taskItem: TaskItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DaggerFragmemntComponent.builder().networkComponent((requireActivity().application as FlashApplication).networkComponent).build().inject(this)
        cancelOrderPresenter.onAttachView(requireActivity(), this)
        taskItem = arguments?.getSerializable("taskItem") as TaskItem?
        view.findViewById<TextView>(R.id.tv_sure_text).text = getString(R.string.cancelled_status) + " " + arguments?.getString("deliveryType")
        view.findViewById<View>(R.id.tvDismiss).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.tvYesCancel).setOnClickListener {
            val location = FetchLocation.getInstance()
            showProgress()
            cancelOrderPresenter.onTaskCancel(CommonRequest(taskItem?.shipmentId, PreferenceHelper.tripId.toString(),
                taskItem?.taskId.toString(), location.latitude, location.longitude, location.accuracyValue, PreferenceHelper.priorityLevel))
        }
    }

    override fun onFailure(t: Throwable) {
        hideProgress()
        processError(t)
    }

    override fun onCallFinish(result: CallStatus) {}

    override fun ontaskCompleteSuccess(amount: Double) {
        hideProgress()
        startActivity(Intent(activity, MainActivity::class.java).putExtra("order_completed", true).putExtra("CANCELLED", true)
            .putExtra("deliveryType", taskItem?.type).putExtra("incentive_amount", amount).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    override fun onPaymentSuccess(result: SuccessPaymentLink) {}

    override fun onDestroy() {
        super.onDestroy()
        cancelOrderPresenter.onDetachView()
    }
}
