/*
 * Shows a bottom sheet of follow-up actions for one delivery or pickup task, such as partial
 * delivery, customer not available, postpone or cancel. onCreate reads the task and a
 * partial-delivery flag from the arguments, and onCreateView inflates the layout and injects the
 * presenter. onStart then asks the presenter to check the task's calls, and the CallStatus it
 * returns through onCallFinish decides which options are labelled, shown or disabled. The
 * checked-change listener is attached only after that, and each choice logs an event before it
 * opens an activity, opens another bottom sheet or sends an unfinished-task request.
 */
package com.valrimex.flash.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import co.uk.rushorm.core.RushCore

import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.data.UnfinisedTask
import com.valrimex.flash.di.component.DaggerFragmemntComponent
import com.valrimex.flash.models.CallStatus
import com.valrimex.flash.models.SuccessPaymentLink
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.DeliveryPresenter
import com.valrimex.flash.presenter.presenter_view.CommonViews
import com.valrimex.flash.type.LogType
import com.valrimex.flash.type.TaskType
import com.valrimex.flash.ui.activity.BottomScanActivity
import com.valrimex.flash.ui.activity.CompleteTaskActivity
import com.valrimex.flash.ui.activity.MainActivity
import com.valrimex.flash.ui.activity.PartialDeliveryActivity
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.clearPreferenceHelper

import javax.inject.Inject

class BottomSheetDeliveryFragment : BaseBottomSheetFragment(), View.OnClickListener, CommonViews {

    private val TAG = BottomSheetDeliveryFragment::class.java.simpleName

    /**
     * Set from the "taskItem" argument; most methods force-unwrap it, so the fragment must be
     * created with that argument.
     */
    private var itemTasks: TaskItem? = null

    private lateinit var viewUi: View

    @Inject
    lateinit var deliveryPresenter: DeliveryPresenter
    /**
     * Defaults to true when the argument is absent; it only gates whether the partial-delivery
     * option can appear.
     */
    private var partialDlivery: Boolean? = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments
        // The non-null cast throws if the bundle or the "taskItem" entry is missing.
        itemTasks = bundle?.getSerializable("taskItem") as TaskItem
        partialDlivery = bundle?.getBoolean("partialDelivery", true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Kept in a field because setRadioButton looks up views later, when the presenter's
        // callback arrives.
        viewUi = inflater.inflate(R.layout.bottom_sheet_delivery, container, false)

        val btnHide = viewUi.findViewById<ImageButton>(R.id.btnHideDialog)
        btnHide.setOnClickListener(this)
        val btnOpenRating = viewUi.findViewById<Button>(R.id.btnOpenRating)
        btnOpenRating.setOnClickListener(this)
        // Injection runs here so that deliveryPresenter exists before onStart uses it.
        initDagger()
        return viewUi
    }

    override fun onStart() {
        super.onStart()
        showProgress()
        // The result comes back through onCallFinish or onFailure, and both of them hide the
        // progress shown above.
        deliveryPresenter.checkFakeCalls(itemTasks!!.taskId)
    }

    private fun initDagger() {
        // Builds the component from the application's networkComponent, so the fragment must be
        // attached to an activity at this point.
        val fragmentComponent = DaggerFragmemntComponent.builder().networkComponent(
            (activity!!.application as FlashApplication).networkComponent
        )
            .build()
        fragmentComponent.inject(this)
        // Registers this fragment as the presenter's view, so the CommonViews callbacks below
        // receive the results.
        deliveryPresenter.onAttachView(activity!! as Context, this)
    }

    /**
     * Labels the options by task type, then disables some of them using the call status; the
     * listener is attached last, so no choice is handled before this runs.
     */
    private fun setRadioButton(status: CallStatus) {

        val rg = viewUi.findViewById<RadioGroup>(R.id.radiogroup)

        // for setting radio buttons text according to task type
        if (itemTasks!!.type == TaskType.PICKUP.toString()) {
            viewUi.findViewById<RadioButton>(R.id.radio_two)?.text = getString(R.string.Customer_not_available)
            viewUi.findViewById<RadioButton>(R.id.radio_three)?.text = getString(R.string.pickup_postponed)
            viewUi.findViewById<RadioButton>(R.id.radio_four)?.text = "Pickup Cancelled"

        } else {
            // radio_one becomes visible only when both the argument flag and the task's
            // partialPossible are true; otherwise it keeps its layout visibility.
            if (partialDlivery!!) {
                if (itemTasks!!.partialPossible) {
                    viewUi.findViewById<RadioButton>(R.id.radio_one)?.visibility = View.VISIBLE
                    viewUi.findViewById<RadioButton>(R.id.radio_one)?.text = "Partial Delivery"
                }
            }
            viewUi.findViewById<RadioButton>(R.id.radio_two)?.text = getString(R.string.Customer_not_available)
            viewUi.findViewById<RadioButton>(R.id.radio_three)?.text = getString(R.string.delivery_postponed)
            viewUi.findViewById<RadioButton>(R.id.radio_four)?.text = "Delivery Cancelled"
        }

        //disable radio button according to fake calls
        //radio button 2
        if (!status.notAtHome!!) {
            // Disables the option only when notAtHome is false, the label equals this exact
            // literal and the task is not a pickup; for example, a delivery with notAtHome = false
            // gets radio_two disabled and txt_call_customer shown.
            if (viewUi.findViewById<RadioButton>(R.id.radio_two).text == "Customer not available") {
                if (itemTasks!!.type != TaskType.PICKUP.toString()) {
                    viewUi.findViewById<RadioButton>(R.id.radio_two).isEnabled = false
                    viewUi.findViewById<RadioButton>(R.id.radio_two)
                        .setTextColor(resources.getColor(R.color.option_disabled))
                    viewUi.findViewById<TextView>(R.id.txt_call_customer).visibility =
                        View.VISIBLE
                }
            }
        }
        //radio button 3
        if (!status.postpone!!) {
            // The match is on the literal label, so a pickup task's option is disabled here only
            // if its resource text equals "Delivery Postponed".
            if (viewUi.findViewById<RadioButton>(R.id.radio_three).text == "Delivery Postponed") {
                viewUi.findViewById<RadioButton>(R.id.radio_three).isEnabled = false
                viewUi.findViewById<RadioButton>(R.id.radio_three)
                    .setTextColor(resources.getColor(R.color.option_disabled))
                viewUi.findViewById<TextView>(R.id.txt_call_customer2).visibility = View.VISIBLE
            }
        }

        addRadioButtons(rg)
    }

    /**
     * Dispatches on the label text, so every label set in setRadioButton must equal one of these
     * literals to trigger an action; each branch logs its LogType first.
     */
    private val onCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { rg, checkedId ->
            val selected = rg.findViewById<RadioButton>(checkedId)
            val selectedText = selected.text
            if (selectedText == "Partial Delivery") {
                deliveryPresenter.logEvents(activity!!, LogType.MORE_ACTION_PARTIAL_DELIVERY.name, itemTasks?.referenceId, itemTasks?.shipmentId)
                // Tasks with item lists go to the item-level flow, and tasks without them complete
                // the task directly.
                if (itemTasks?.items != null) {
                    onPartialDelivery()
                } else {
                    showCompleteTaskActivity()
                }
            } else if (selectedText == "Customer not available") {
                deliveryPresenter.logEvents(activity!!, LogType.MORE_ACTION_CUSTOMER_NOT_AT_HOME.name, itemTasks?.referenceId, itemTasks?.shipmentId)
                // Progress stays visible until a presenter callback hides it.
                showProgress()
                // The trip id comes from PreferenceHelper, the task id is sent as a string, and
                // the reason is the same string resource used for the label.
                deliveryPresenter.onTaskUnfinished(UnfinisedTask(itemTasks!!.shipmentId, PreferenceHelper.tripId.toString(), itemTasks!!.taskId.toString(), null, getString(R.string.Customer_not_available), null))
            } else if (selectedText == "Delivery Postponed") {
                deliveryPresenter.logEvents(activity!!, LogType.MORE_ACTION_DELIVERY_POSTPONED.name, itemTasks?.referenceId, itemTasks?.shipmentId)
                // This sheet is dismissed before the postpone sheet is shown through the same
                // fragmentManager.
                dismiss()
                showBottomsheetPostponeDialog()
            } else if (selectedText == "Delivery Cancelled") {
                deliveryPresenter.logEvents(activity!!, LogType.MORE_ACTION_DELIVERY_CANCELLED.name, itemTasks?.referenceId, itemTasks?.shipmentId)
                Log.d(TAG, " $checkedId")
                dismiss()
                showBottomsheetCancelledDialog(TaskType.DELIVERY.name)
            } else if (selectedText == "Pickup Cancelled") {
                deliveryPresenter.logEvents(activity!!, LogType.MORE_ACTION_PICKUP_CANCELLED.name, itemTasks?.referenceId, itemTasks?.shipmentId)
                Log.d(TAG, " $checkedId")
                dismiss()
                showBottomsheetCancelledDialog(TaskType.PICKUP.name)
            } else if (selectedText == "Pickup Postponed") {
                deliveryPresenter.logEvents(activity!!, LogType.MORE_ACTION_PICKUP_POSTPONED.name, itemTasks?.referenceId, itemTasks?.shipmentId)
                dismiss()
                showBottomsheetPostponeDialog()
            }
        }

    private fun addRadioButtons(radioGroup: RadioGroup) {
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    private fun onPartialDelivery() {
        // If any item has a null or empty barcode, the flow goes to PartialDeliveryActivity with
        // "barcodeNA"; for example, three items with one missing barcode choose that activity, and
        // otherwise scanning starts.
        val hasItemsWithoutBarcode = itemTasks!!.items.any { it.barcode.isNullOrEmpty() }

        val intent = if (hasItemsWithoutBarcode) {
            Intent(activity, PartialDeliveryActivity::class.java)
        } else {
            Intent(activity, BottomScanActivity::class.java)
        }

        if (hasItemsWithoutBarcode) {
            intent.putExtra("barcodeNA", true)
        }

        // taskId is put as a String here, while showCompleteTaskActivity puts it unconverted, so
        // receivers read different extra types.
        intent.putExtra("taskId", itemTasks!!.taskId.toString())
        intent.putExtra("partialDelivery", true)
        intent.putExtra("tripId", PreferenceHelper.tripId)

        startActivity(intent)
        dismiss()
    }


    private fun showCompleteTaskActivity() {
        deliveryPresenter.logEvents(activity!!, LogType.MORE_ACTION_PARTIAL_DELIVERY.name,
            itemTasks?.referenceId, itemTasks?.shipmentId
        )
        val intent = Intent(activity, CompleteTaskActivity::class.java)
        intent.putExtra("taskId", itemTasks!!.taskId)
        intent.putExtra("partialDelivery", true)
        intent.putExtra("paidByCash", false)
        startActivity(intent)
        dismiss()
    }

    /**
     * deliveryType carries a TaskType name, and because the sheet is not cancelable the user must
     * leave it through its own controls.
     */
    private fun showBottomsheetCancelledDialog(deliveryType: String) {
        val cancelFragment = CancelOrderDeliveryFragment()
        val bundle = Bundle()
        bundle.putSerializable("taskItem", itemTasks)
        bundle.putString("deliveryType", deliveryType)
        cancelFragment.arguments = bundle
        cancelFragment.isCancelable = false
        cancelFragment.show(fragmentManager!!, cancelFragment.tag)
    }

    private fun showBottomsheetPostponeDialog() {
        val cancelFragment = BottomSheetPostponeFragment()
        val bundle = Bundle()
        bundle.putSerializable("taskItem", itemTasks)
        cancelFragment.arguments = bundle
        cancelFragment.isCancelable = false
        cancelFragment.show(fragmentManager!!, cancelFragment.tag)
    }

    override fun onClick(v: View?) {
        // Only the hide button has a branch here.
        when (v!!.id) {
            R.id.btnHideDialog -> this.dismiss()
        }
    }

    /**
     * Called when a presenter request fails; processError handles the throwable after the progress
     * is hidden.
     */
    override fun onFailure(t: Throwable) {
        hideProgress()
        processError(t)
    }

    override fun onPaymentSuccess(paymentLink: SuccessPaymentLink) {
        TODO("not implemented")
    }

    /**
     * Receives the result of checkFakeCalls started in onStart.
     */
    override fun onCallFinish(callStatus: CallStatus) {
        hideProgress()
        setRadioButton(callStatus)
    }

    /**
     * Clears the stored preferences, returns to MainActivity with completion extras and then wipes
     * the RushORM database; the database is cleared even when the activity is null and no
     * navigation happens.
     */
    override fun ontaskCompleteSuccess(incentiveAmount: Double) {
        hideProgress()
        clearPreferenceHelper()
        if (activity != null) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("order_completed", true)
            intent.putExtra("order_rescheduled", true)
            intent.putExtra("deliveryType", itemTasks?.type)
            intent.putExtra("incentive_amount", incentiveAmount)

            // If a MainActivity is already in the task, CLEAR_TOP finishes the activities above it
            // so that it receives this intent.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        RushCore.getInstance().clearDatabase()
    }
}
