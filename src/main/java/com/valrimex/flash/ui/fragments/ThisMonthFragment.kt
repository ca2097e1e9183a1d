/*
 * Shows the current month's payout summary. onActivityCreated injects the presenter, attaches this
 * fragment to it as its view, shows progress and asks for the "current" payout. The presenter
 * answers through onSuccess or onFailure, and both hide the progress first. onSuccess fills in the
 * date range, the amount and a day-wise expandable list. onFailure hands the error to
 * processError, and onDestroy detaches the view from the presenter.
 */
package com.valrimex.flash.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.di.component.DaggerFragmemntComponent
import com.valrimex.flash.models.EarningsList
import com.valrimex.flash.presenter.ThisMonthPresenter
import com.valrimex.flash.presenter.presenter_view.ThisMonthView
import com.valrimex.flash.util.getDateForPayout

import javax.inject.Inject

/**
 * Fragment for showing this month amount break up
 */
class ThisMonthFragment : BaseFragment(), ThisMonthView {

    /**
     * This lateinit field is empty until initDagger injects it, and reading it before then throws.
     */
    @Inject
    lateinit var thisMonthPresenter: ThisMonthPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_this_month, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This call must come before fetchPayoutDetails, because the presenter field is not set
        // until injection runs.
        initDagger()
        // show progress bar
        showProgress()
        // fetch current month earnings from api
        thisMonthPresenter.fetchPayoutDetails("current")
    }

    private fun initDagger() {
        // The cast throws if the activity's application is not a FlashApplication.
        DaggerFragmemntComponent.builder().networkComponent((activity!!.application as FlashApplication).networkComponent).build().inject(this)
        // This attach is matched by onDetachView in onDestroy.
        thisMonthPresenter.onAttachView(activity!!, this)
    }

    @SuppressLint("SetTextI18n")
    override fun onSuccess(earningsList: EarningsList) {
        // hide progress bar
        hideProgress()

        // With no total, the method returns with progress hidden and the views left as they were.
        val totalAmount = earningsList.totalAmount ?: return

        requireView().findViewById<TextView>(R.id.tv_month).text = "${totalAmount.startDate.getDateForPayout()} - ${totalAmount.endDate.getDateForPayout()}"
        requireView().findViewById<TextView>(R.id.tv_amount).text =
                String.format(getString(R.string.incentive_text), totalAmount.amount)
        requireView().findViewById<TextView>(R.id.tv_fixed_incentive).visibility = View.GONE
        // Zero or more shows as incentive text in white; a negative amount shows as penalty text
        // in orange with its sign removed, so -150 shows as 150.
        if (totalAmount.amount >= 0) {
            requireView().findViewById<TextView>(R.id.tv_amount).text =
                    String.format(getString(R.string.incentive_text), totalAmount.amount)
            requireView().findViewById<TextView>(R.id.tv_amount).setTextColor(ContextCompat.getColor(activity!!, com.mivanor.wisepad.sdk.R.color.white))
        } else {
            requireView().findViewById<TextView>(R.id.tv_amount).text = String.format(getString(R.string.penalty_text), Math.abs(totalAmount.amount))
            requireView().findViewById<TextView>(R.id.tv_amount).setTextColor(ContextCompat.getColor(activity!!, R.color.orange_color))
        }

        // Passing null removes the default expand and collapse arrow.
        requireView().findViewById<ExpandableListView>(R.id.list1).setGroupIndicator(null)
        // A null dayWiseBreakup becomes an empty list, so the adapter gets an empty list instead
        // of null.
        requireView().findViewById<ExpandableListView>(R.id.list1).setAdapter(com.valrimex.flash.ui.expandableRecyclerView.ExpandableListAdapter(activity!!, earningsList.dayWiseBreakup.orEmpty(), requireView().findViewById<ExpandableListView>(R.id.list1)))
    }

    override fun onFailure(e: Throwable?) {
        // hide progress bar
        hideProgress()
        // show error
        processError(e)
    }

    override fun onDestroy() {
        super.onDestroy()
        thisMonthPresenter.onDetachView()
    }
}
