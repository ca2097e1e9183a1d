/*
 * Presents a searchable list of ad hoc pickup locations built from TaskItem rows stored locally
 * with RushORM rather than fetched from the network. Rows are loaded when a view attaches, reduced
 * to one per addressId, and the view is told to refresh. The list adapter reads through getCount,
 * onBindAdhocPickupRowView and onItemClicked, which all pick the full or filtered list by the same
 * flag, so positions always refer to the list currently shown. search fills the filtered list and
 * sets the flag; clearFilter clears it.
 */
package com.valrimex.flash.presenter.impl

import android.content.Context

import co.uk.rushorm.core.RushSearch

import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.AdhocPickupPresenter
import com.valrimex.flash.presenter.presenter_view.AdhocPickupRowView
import com.valrimex.flash.presenter.presenter_view.AdhocPickupView

import rx.subscriptions.CompositeSubscription

class AdhocPickupPresenterImpl(private val flashApiInteractor: FlashApiInteractor) : AdhocPickupPresenter {
    private var compositeSubscription: CompositeSubscription? = null
    private val TAG = AdhocPickupPresenterImpl::class.java.simpleName
    /**
     * Holds the deduplicated rows added by getListData; getListData appends without clearing it.
     */
    private val taskItemList: MutableList<TaskItem> = mutableListOf()
    private val filteredList: MutableList<TaskItem> = mutableListOf()
    /**
     * True while a search result is shown; it selects which list backs count, binding and clicks.
     */
    private var filtered: Boolean = false

    private var adhocView: AdhocPickupView? = null

    override fun onAttachView(context: Context, view: AdhocPickupView) {
        adhocView = view
        compositeSubscription = CompositeSubscription()
        // Loading here means the view must be ready to refresh as soon as it is attached.
        getListData()
    }

    override fun onDetachView() {
        if (adhocView == null) return
        adhocView = null
        compositeSubscription?.unsubscribe()
        compositeSubscription = null
    }

    fun getListData() {
        // Reads every persisted TaskItem; a null or empty result adds nothing, but the view is
        // still refreshed.
        val data = RushSearch().find(TaskItem::class.java)
        if (data != null && data.isNotEmpty()) {
            // distinctBy keeps the first item for each addressId, so tasks at addresses A, A, B
            // become two rows.
            taskItemList.addAll(data.distinctBy { it.addressId })
        }
        adhocView?.refreshList()
    }


    override fun getCount(): Int = if (filtered) filteredList.size else taskItemList.size

    override fun onBindAdhocPickupRowView(i: Int, adhocPickupRow: AdhocPickupRowView) {
        val data = if (filtered) filteredList[i] else taskItemList[i]
        adhocPickupRow.setName(data.name)
        adhocPickupRow.setAddress("${data.flatNumber}, ${data.streetName}${data.landmark}, ${data.city}, ${data.state}, ${data.pincode}")
        adhocPickupRow.setOnClickListener()
    }

    override fun onItemClicked(i: Int) {
        adhocView?.takeToPickupOptionScreen((if (filtered) filteredList[i] else taskItemList[i]).taskId)
    }

    override fun search(searchString: String) {
        // A blank or whitespace-only query leaves the current filter state unchanged.
        if (searchString.trim().length > 0) {
            val filter = taskItemList.filter {
                // An item matches if any of these six fields contains the query, ignoring case;
                // pincode is not searched. For example, "pune" matches city "Pune".
                if (it.name.toLowerCase().contains(searchString, ignoreCase = true) ||
                        it.landmark.toLowerCase().contains(searchString, ignoreCase = true) ||
                        it.flatNumber.toLowerCase().contains(searchString, ignoreCase = true) ||
                        it.streetName.toLowerCase().contains(searchString, ignoreCase = true) ||
                        it.city.toLowerCase().contains(searchString, ignoreCase = true) ||
                        it.state.toLowerCase().contains(searchString, ignoreCase = true)
                ) true
                else false
            }
            // With no matches, the previous filter and list stay on screen.
            if (filter.isNotEmpty()) {
                filtered = true
                filteredList.clear()
                filteredList.addAll(filter)
                adhocView?.refreshList()
            }
        }
    }

    override fun clearFilter() {
        // filteredList is kept but ignored until the next successful search replaces it.
        filtered = false
        adhocView?.refreshList()
    }
}
