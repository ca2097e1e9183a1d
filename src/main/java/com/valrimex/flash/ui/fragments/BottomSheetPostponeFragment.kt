package com.valrimex.flash.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.data.CompletePickupRequest
import com.valrimex.flash.di.component.DaggerFragmemntComponent
import com.valrimex.flash.models.CallStatus
import com.valrimex.flash.models.SuccessPaymentLink
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.PostponePresenter
import com.valrimex.flash.presenter.presenter_view.CommonViews
import com.valrimex.flash.ui.activity.MainActivity
import com.valrimex.flash.ui.adapter.PostponeDateAdapter
import com.valrimex.flash.ui.interfaces.OnItemCLickListener
import com.valrimex.flash.util.FetchLocation
import com.valrimex.flash.util.PreferenceHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// postpones the task to one of the coming days
class BottomSheetPostponeFragment : BaseBottomSheetFragment(), CommonViews, OnItemCLickListener {

    lateinit var presenter: PostponePresenter
    private var taskItem: TaskItem? = null
    private val dates = ArrayList<Date>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_postpone, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DaggerFragmemntComponent.builder().networkComponent((requireActivity().application as FlashApplication).networkComponent).build().inject(this)
        presenter.onAttachView(requireActivity(), this)
        taskItem = arguments?.getSerializable("taskItem") as TaskItem?
        val day = Calendar.getInstance()
        repeat(7) {
            dates.add(day.time)
            day.add(Calendar.DAY_OF_YEAR, 1)
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            adapter = PostponeDateAdapter(requireActivity(), dates, this@BottomSheetPostponeFragment)
        }
    }

    override fun onItemClick(position: Int) {
        val location = FetchLocation.getInstance()
        showProgress()
        presenter.onTaskPostponed(CompletePickupRequest(taskItem?.shipmentId, PreferenceHelper.tripId.toString(),
            taskItem?.taskId.toString(), null, SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(dates[position]),
            taskItem?.slotStart, taskItem?.slotEnd, location.latitude, location.longitude, location.accuracyValue,
            PreferenceHelper.priorityLevel))
    }

    override fun onFailure(t: Throwable) {
        hideProgress()
        processError(t)
    }

    override fun onCallFinish(result: CallStatus) {}

    override fun ontaskCompleteSuccess(amount: Double) {
        hideProgress()
        startActivity(Intent(activity, MainActivity::class.java).putExtra("order_completed", true)
            .putExtra("order_rescheduled", true).putExtra("deliveryType", taskItem?.type)
            .putExtra("incentive_amount", amount).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    override fun onPaymentSuccess(result: SuccessPaymentLink) {}
}
