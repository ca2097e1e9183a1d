package com.valrimex.flash.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.presenter.AdhocPickupPresenter
import com.valrimex.flash.presenter.presenter_view.AdhocPickupView
import com.valrimex.flash.ui.adapter.AdhocpickupAdapter

// the trip's customer addresses to pick up from, searchable
class AdhocPickupListActivity : BaseActivity(), AdhocPickupView {

    lateinit var adhocPresenter: AdhocPickupPresenter
    private lateinit var adapter: AdhocpickupAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adhoc_pickup_list)
        DaggerActivityComponent.builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
        adapter = AdhocpickupAdapter(this, adhocPresenter)
        adhocPresenter.onAttachView(this, this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@AdhocPickupListActivity)
            adapter = this@AdhocPickupListActivity.adapter
        }
        findViewById<android.view.View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) adhocPresenter.clearFilter() else adhocPresenter.search(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    override fun takeToPickupOptionScreen(adhocPickupRequest: Int) {
        startActivity(Intent(this, PickupOptionsActivity::class.java).putExtra("taskId", adhocPickupRequest))
    }

    override fun onDestroy() {
        super.onDestroy()
        adhocPresenter.onDetachView()
    }
}
