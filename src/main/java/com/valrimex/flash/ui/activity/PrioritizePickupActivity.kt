package com.valrimex.flash.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.CALL_REQ
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.presenter.PrioritizePickupPresenter
import com.valrimex.flash.presenter.presenter_view.PrioritizePickupView
import com.valrimex.flash.ui.adapter.PickupPriorityAdapter

// the trip's pickups to confirm before going out for delivery
class PrioritizePickupActivity : BaseActivity(), PrioritizePickupView {

    lateinit var prioritizeTaskPresenter: PrioritizePickupPresenter
    private lateinit var adapter: PickupPriorityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prioritize_pickup)
        DaggerActivityComponent.builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
        adapter = PickupPriorityAdapter(this, prioritizeTaskPresenter)
        findViewById<RecyclerView>(R.id.rvPriorityTask).apply {
            layoutManager = LinearLayoutManager(this@PrioritizePickupActivity)
            adapter = this@PrioritizePickupActivity.adapter
        }
        findViewById<Button>(R.id.button_out_for_delivery).setOnClickListener {
            showProgress()
            prioritizeTaskPresenter.onOFDClicked()
        }
        findViewById<android.view.View>(R.id.ivBack).setOnClickListener { finish() }
        prioritizeTaskPresenter.onAttachView(this, this)
    }

    override fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    override fun makeCallToCustomer(phone: String) {
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
    }

    override fun checkPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED

    override fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), CALL_REQ)
    }

    override fun onSuccessAfterOutForDelivery() {
        hideProgress()
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    override fun onFailure(t: Throwable?) {
        hideProgress()
        processError(t)
    }

    override fun isEnabled(enable: Boolean) {
        findViewById<Button>(R.id.button_out_for_delivery).isEnabled = enable
    }

    override fun setTotalCount(size: Int) {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.priortize_tasks_label, size)
    }

    override fun onDestroy() {
        super.onDestroy()
        prioritizeTaskPresenter.onDetachView()
    }
}
