package com.valrimex.flash.ui.activity

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.presenter.EarningPresenter
import com.valrimex.flash.presenter.presenter_view.EarningView
import com.valrimex.flash.ui.fragments.LastMonthFragment
import com.valrimex.flash.ui.fragments.ThisMonthFragment

// earnings of this month and the last, one tab each
class EarningActivity : BaseActivity(), EarningView {

    lateinit var userProfilePresenter: EarningPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earning)
        DaggerActivityComponent.builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
        userProfilePresenter.onAttachView(this, this)
        findViewById<android.view.View>(R.id.ivBack).setOnClickListener { finish() }
        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.addTab(tabs.newTab().setText(R.string.this_month))
        tabs.addTab(tabs.newTab().setText(R.string.last_month))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showMonth(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        showMonth(0)
    }

    private fun showMonth(position: Int) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.earning_container, if (position == 0) ThisMonthFragment() else LastMonthFragment())
            .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        userProfilePresenter.onDetachView()
    }
}
