package com.valrimex.flash.ui.fragments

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
import com.valrimex.flash.ui.expandableRecyclerView.ExpandableListAdapter
import com.valrimex.flash.util.getDateForPayout

/**
 * Fragment for showing last month amount break up
 */
class LastMonthFragment : BaseFragment(), ThisMonthView {

    lateinit var lastMonthPresenter: ThisMonthPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_this_month, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        DaggerFragmemntComponent.builder().networkComponent((requireActivity().application as FlashApplication).networkComponent).build().inject(this)
        lastMonthPresenter.onAttachView(requireActivity(), this)
        showProgress()
        lastMonthPresenter.fetchPayoutDetails("last")
    }

    override fun onSuccess(earningsList: EarningsList) {
        hideProgress()
        val totalAmount = earningsList.totalAmount ?: return
        val amount = requireView().findViewById<TextView>(R.id.tv_amount)
        requireView().findViewById<TextView>(R.id.tv_month).text = "${totalAmount.startDate.getDateForPayout()} - ${totalAmount.endDate.getDateForPayout()}"
        requireView().findViewById<TextView>(R.id.tv_fixed_incentive).visibility = View.GONE
        if (totalAmount.amount >= 0) {
            amount.text = String.format(getString(R.string.incentive_text), totalAmount.amount)
        } else {
            amount.text = String.format(getString(R.string.penalty_text), Math.abs(totalAmount.amount))
            amount.setTextColor(ContextCompat.getColor(requireActivity(), R.color.orange_color))
        }
        val list = requireView().findViewById<ExpandableListView>(R.id.list1)
        list.setGroupIndicator(null)
        list.setAdapter(ExpandableListAdapter(requireActivity(), earningsList.dayWiseBreakup ?: emptyList(), list))
    }

    override fun onFailure(e: Throwable?) {
        hideProgress()
        processError(e)
    }

    override fun onDestroy() {
        super.onDestroy()
        lastMonthPresenter.onDetachView()
    }
}
