package com.valrimex.flash.ui.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.SummaryPresenter
import com.valrimex.flash.presenter.presenter_view.SummaryView

// trip summary: pending tasks by status, completed tasks by type, cash in hand
class SummaryActivity : BaseActivity(), SummaryView {

    lateinit var summaryPresenter: SummaryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summary)
        DaggerActivityComponent.builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
        summaryPresenter.onAttachView(this, this)
        findViewById<android.view.View>(R.id.ivBack).setOnClickListener { finish() }
        summaryPresenter.getTasksByStatus()
        summaryPresenter.getCashInHand()
    }

    override fun onTasksFetched(pendingTasks: LinkedHashMap<String, List<TaskItem>>, completedTasks: LinkedHashMap<String, List<TaskItem>>) {
        val list = findViewById<LinearLayout>(R.id.llSummary)
        list.removeAllViews()
        for ((title, tasks) in pendingTasks + completedTasks) {
            list.addView(TextView(this).apply { text = "$title: ${tasks.size}" })
        }
    }

    override fun onFailure(t: Throwable?) {
        processError(t)
    }

    override fun onCashFetched(result: Int) {
        findViewById<TextView>(R.id.tvCashInHand).text = getString(R.string.rupee_value) + result
    }

    override fun onDestroy() {
        super.onDestroy()
        summaryPresenter.onDetachView()
    }
}
