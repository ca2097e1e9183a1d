package com.valrimex.flash.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pharmeasy.barcode.BarcodeReader
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.presenter.CompleteAdhocPresenter
import com.valrimex.flash.presenter.presenter_view.CompleteAdhocView
import com.valrimex.flash.ui.adapter.AdhocScannedItemAdapter

// completes an ad-hoc pickup: cash, cheque, or bags whose barcodes are scanned
class CompleteAdhocPickupActivity : ScannerBaseActivity(), CompleteAdhocView {

    lateinit var presenter: CompleteAdhocPresenter
    private lateinit var adapter: AdhocScannedItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_adhoc_pickup)
        DaggerActivityComponent.builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
        adapter = AdhocScannedItemAdapter(this, presenter)
        findViewById<RecyclerView>(R.id.rv_batch).apply {
            layoutManager = LinearLayoutManager(this@CompleteAdhocPickupActivity)
            adapter = this@CompleteAdhocPickupActivity.adapter
        }
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_payment).setOnClickListener {
            showProgress()
            presenter.completeTask()
        }
        presenter.onAttachView(this, this)
        presenter.sendIntent(intent)
        FlashApplication.fetchrApplicationClass.barcodeReader.initializeScanner(this, intent, R.id.zxing_scanner_view)
        BarcodeReader.barcodeData.observe(this, Observer { event ->
            event.contentIfNotHandled?.let { onBarcodeScanned(it) }
        })
    }

    override fun onResume() {
        super.onResume()
        val reader = FlashApplication.fetchrApplicationClass.barcodeReader
        if (reader.UIView!!) reader.registerBroadcast(this) else reader.onResume()
    }

    override fun onPause() {
        super.onPause()
        val reader = FlashApplication.fetchrApplicationClass.barcodeReader
        if (reader.UIView!!) reader.unregisterBroadcast(this) else reader.onPause()
    }

    override fun onBarcodeScanned(barcode: String) {
        presenter.onBarcodeScanned(barcode)
    }

    override fun showCount(size: Int, totalSize: Int) {
        findViewById<TextView>(R.id.item_count).text = "$size/$totalSize"
    }

    override fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    override fun shwoScanner(show: Boolean) {
        findViewById<View>(R.id.scan_content).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun enableCompleteBtn(enable: Boolean) {
        findViewById<Button>(R.id.btn_payment).isEnabled = enable
    }

    override fun onSuccess() {
        hideProgress()
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    override fun onFailure(t: Throwable?) {
        hideProgress()
        processError(t)
    }

    override fun setCustomerDetails(customerPhone: String, customerName: String) {
        findViewById<TextView>(R.id.tvName).text = customerPhone
        findViewById<TextView>(R.id.tvTaskAddress).text = customerName
    }

    override fun onError(msg: String) {
        hideProgress()
        error(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetachView()
    }
}
