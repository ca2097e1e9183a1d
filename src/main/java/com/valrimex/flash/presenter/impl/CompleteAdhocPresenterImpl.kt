/*
 * Gathers what is needed to complete an ad hoc return task and sends it. sendIntent reads the
 * payment option, plus either an amount or a bag quantity, from the launching Intent. It then
 * loads the task from the local RushORM store to show the customer's name and address. For the BAG
 * option, a list of unique scanned barcodes backs the view's list rows. The complete button is
 * enabled only while the scanned count equals the quantity, rechecked after every scan, every
 * delete and on sendIntent. completeTask sends the collected values as a RETURN task through the
 * CompositeSubscription created in onAttachView, so attaching must come first.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import android.content.Intent

import co.uk.rushorm.core.RushSearch

import com.valrimex.flash.data.CompleteAdhocTaskRequest
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.CompleteAdhocPresenter
import com.valrimex.flash.presenter.presenter_view.CompleteAdhocView
import com.valrimex.flash.presenter.presenter_view.ScannedItemRow
import com.valrimex.flash.type.PickupOptionType
import com.valrimex.flash.type.TaskType
import com.valrimex.flash.util.PreferenceHelper

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class CompleteAdhocPresenterImpl(private val flashApiInteractor: FlashApiInteractor) :
    CompleteAdhocPresenter {
    /**
     * Stays 0.0 unless the option is CASH or CHEQUE.
     */
    private var amount: Double = 0.0
    /**
     * Stays -1 until a BAG intent supplies a quantity; while it is -1 the list size cannot match
     * it, so the complete button stays disabled.
     */
    private var quantity = -1
    private var option: String ?= null
    private var compositeSubscription: CompositeSubscription?= null
    private var completeAdhocView: CompleteAdhocView?= null
    private var taskItem: TaskItem?= null
    private var taskId: Int = -1
    /**
     * Holds the scanned barcodes in scan order; list positions in the view map directly to indexes
     * here.
     */
    private val scannedList = mutableListOf<String>()


    override fun onAttachView(context: Context, completeAdhocView: CompleteAdhocView) {
        this.completeAdhocView = completeAdhocView
        compositeSubscription = CompositeSubscription()
    }

    override fun onDetachView() {
        if(completeAdhocView == null) return
        completeAdhocView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    override fun sendIntent(intent: Intent) {
        option = intent.getStringExtra("option")
        // CASH and CHEQUE both read the amount extra; any other option leaves amount at 0.0.
        if(option == PickupOptionType.CASH.name) amount = intent.getDoubleExtra("amount", 0.0)
        else if(option == PickupOptionType.CHEQUE.name) amount = intent.getDoubleExtra("amount", 0.0)
        else if(option == PickupOptionType.BAG.name) quantity = intent.getIntExtra("quantity", -1)
        // Only BAG shows the scanner; on first entry the count shows, for example, 0 of 3 with the
        // button disabled.
        if(option == PickupOptionType.BAG.name){
            completeAdhocView?.shwoScanner(true)
            completeAdhocView?.showCount(scannedList.size, quantity)
            checkForCompletion()
        }
        else completeAdhocView?.shwoScanner(false)
        // A missing taskId extra yields -1, which is reported as a failure instead of querying the
        // store.
        this.taskId = intent.getIntExtra("taskId", -1)
        if(taskId != -1) {
            // findSingle can return null when no stored task has this id; that case is handled in
            // the else branch below.
            taskItem = RushSearch().whereEqual("taskId", taskId).findSingle(TaskItem::class.java)
            if(taskItem != null){
                val name = taskItem!!.name
                val address = StringBuilder()
                // The parts are joined with ", " in a fixed order: flat, street, landmark, city,
                // state, pincode; a null part is appended as the text null.
                address.append(taskItem!!.flatNumber).append(", ")
                    .append(taskItem!!.streetName).append(", ")
                    .append(taskItem!!.landmark).append(", ")
                    .append(taskItem!!.city).append(", ")
                    .append(taskItem!!.state).append(", ")
                    .append(taskItem!!.pincode)
                completeAdhocView?.setCustomerDetails(name, address.toString())
            }
            else completeAdhocView?.onFailure(Throwable("Something is not right here"))
        }
        else completeAdhocView?.onFailure(Throwable("Something is not right here"))
    }

    override fun onBarcodeScanned(barcode: String) {
        // Once the list reaches the quantity, further scans are refused; for example, with
        // quantity 2 and two scanned, a third scan triggers the error.
        if(scannedList.size != quantity){
            // Duplicates are rejected, so each barcode counts once toward the quantity.
            if(!scannedList.contains(barcode)){
                scannedList.add(barcode)
                completeAdhocView?.refreshList()
                completeAdhocView?.showCount(scannedList.size, quantity)
                checkForCompletion()
            }
            else completeAdhocView?.onError("Item already scanned")
        }
        else completeAdhocView?.onError("Quanity Exceeded")
    }

    override fun getCount() : Int{
        return scannedList.size
    }

    /**
     * The position indexes scannedList directly, so the adapter's item count must come from
     * getCount.
     */
    override fun onBindScannedItemRow(position: Int, holder: ScannedItemRow) {
        holder.setOrderId(scannedList.get(position))
        holder.setOnCLickListeners()
    }

    /**
     * After removal, the count and button are refreshed; for example, deleting one of 3 scanned
     * with quantity 3 disables the button.
     */
    override fun onItemDelete(position: Int) {
        scannedList.removeAt(position)
        completeAdhocView?.refreshList()
        completeAdhocView?.showCount(scannedList.size, quantity)
        checkForCompletion()
    }

    private fun checkForCompletion(){
        var enable = (scannedList.size == quantity)
        completeAdhocView?.enableCompleteBtn(enable)
    }

    /**
     * The trip id comes from PreferenceHelper, and option may be null if the intent had no option
     * extra.
     */
    override fun completeTask() {
        compositeSubscription?.add(
            flashApiInteractor.completeAdhocTask(CompleteAdhocTaskRequest(PreferenceHelper.tripId.toString(), taskId.toString(),
                option, amount, quantity, scannedList, TaskType.RETURN.name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The response body is not read; only success or failure is passed to the
                        // view.
                        completeAdhocView?.onSuccess()
                    },
                    { e: Throwable ->
                        completeAdhocView?.onFailure(e)
                    }
                )

        )
    }
}
