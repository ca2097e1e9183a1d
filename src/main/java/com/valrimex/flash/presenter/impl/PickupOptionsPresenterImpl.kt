/*
 * Reads a task id from the launching Intent and loads the matching TaskItem from the local RushOrm
 * store. It then shows the customer's name and a comma-joined address on the pickup options view.
 * The view must be attached before sendIntent, otherwise the null-safe calls drop every result. No
 * network request is made here, and the CompositeSubscription is only created on attach and
 * unsubscribed on detach.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context
import android.content.Intent
import co.uk.rushorm.core.RushSearch
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.PickupOptionsPresenter
import com.valrimex.flash.presenter.presenter_view.PickupOptionsView
import rx.subscriptions.CompositeSubscription

class PickupOptionsPresenterImpl(flashApiInteractor: FlashApiInteractor) : PickupOptionsPresenter {

    private var pickupOptionsView: PickupOptionsView? = null
    private var compositeSubscription: CompositeSubscription? = null
    private var taskItem: TaskItem? = null
    /**
     * Holds -1 until sendIntent runs, and stays -1 when the Intent carried no task id. Only this
     * presenter can set it.
     */
    override var taskId: Int = -1
        private set

    override fun onAttachView(context: Context, pickupOptionsView: PickupOptionsView) {
        this.pickupOptionsView = pickupOptionsView
        this.compositeSubscription = CompositeSubscription()

    }

    override fun onDetachView() {
        if (pickupOptionsView == null)
            return
        pickupOptionsView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    override fun sendIntent(intent: Intent) {
        // -1 is the default when the extra is absent, and that case ends in onFailure below.
        taskId = intent.getIntExtra("taskId", -1)
        if (taskId != -1) {
            this.taskItem = RushSearch().whereEqual("taskId", taskId).findSingle(TaskItem::class.java)
            if (taskItem != null) {
                // The address parts are joined with ", " in the order flat, street, landmark,
                // city, state, pincode. For example, parts A, B, C, D, E, F give "A, B, C, D, E,
                // F".
                pickupOptionsView?.setCustomerDetails(taskItem!!.name,taskItem!!.flatNumber
                        +", "+taskItem!!.streetName+", "+taskItem!!.landmark+", "+taskItem!!.city+", "+taskItem!!.state+", "+taskItem!!.pincode)
            } else
                pickupOptionsView?.onFailure(Throwable("Something is not right here"))
        } else
            pickupOptionsView?.onFailure(Throwable("Something is not right here"))

    }


}
