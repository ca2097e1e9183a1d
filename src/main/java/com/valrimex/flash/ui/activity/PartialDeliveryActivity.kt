package com.valrimex.flash.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.rushorm.core.RushSearch
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.data.PartialAmount
import com.valrimex.flash.data.PartialDeliveryAmountRequest
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.PartialPresenter
import com.valrimex.flash.presenter.presenter_view.PartialView
import com.valrimex.flash.type.TaskType
import com.valrimex.flash.ui.adapter.PickUpAdapter
import com.valrimex.flash.ui.fragments.CancelBottomSheetFragment
import com.valrimex.flash.ui.interfaces.OnItemCheckListener

// partial delivery of items without barcodes: the driver ticks what the customer returns
class PartialDeliveryActivity : BaseActivity(), PartialView, OnItemCheckListener {

    lateinit var partialPresenter: PartialPresenter
    private var taskItem: TaskItem? = null
    private var tripId: Int? = null
    private val items = ArrayList<Item>()
    private var selected = ArrayList<Item>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pickup)
        DaggerActivityComponent.builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
        partialPresenter.onAttachView(this, this)
        tripId = intent.getIntExtra("tripId", 0)
        taskItem = RushSearch().whereEqual("taskId", intent.getStringExtra("taskId")).findSingle(TaskItem::class.java)
        findViewById<TextView>(R.id.txt_reference_id).text = taskItem?.referenceId
        findViewById<android.view.View>(R.id.ivBack).setOnClickListener { finish() }
        setOrderedItemsList()
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@PartialDeliveryActivity)
            adapter = PickUpAdapter(this@PartialDeliveryActivity, this@PartialDeliveryActivity, items)
        }
        findViewById<Button>(R.id.btn_payment).setOnClickListener { next() }
    }

    private fun setOrderedItemsList() {
        items.clear()
        items.addAll(RushSearch().whereChildOf(TaskItem::class.java, "items", taskItem!!.id).find(Item::class.java)
            .sortedWith(PartialDeliveryActivitySetOrderedItemsListInlinedSortedByClosure()))
    }

    private fun getSelectedData() {
        selected = ArrayList(RushSearch().whereChildOf(TaskItem::class.java, "items", taskItem!!.id).and()
            .whereEqual("selected", true).find(Item::class.java)
            .sortedWith(PartialDeliveryActivityGetSelectedDataInlinedSortedByClosure()))
    }

    private fun next() {
        getSelectedData()
        when {
            selected.size == items.size -> CancelBottomSheetFragment().show(supportFragmentManager, "cancel")
            taskItem!!.paymentType == TaskType.COD.name && taskItem!!.allowCheckPayment == true -> {
                showProgress()
                partialPresenter.getPartialAmount(PartialDeliveryAmountRequest(taskItem!!.shipmentId, tripId.toString(),
                    taskItem!!.taskId.toString(), partialPresenter.getReturnedItems(taskItem!!)))
            }
            else -> showComplete(taskItem!!.shipmentValue)
        }
    }

    private fun showComplete(amount: Double) {
        startActivity(Intent(this, CompletePickupActivity::class.java).putExtra("taskItem", taskItem)
            .putExtra("tripId", tripId).putExtra("item", selected).putExtra("partialDelivery", true).putExtra("amount", amount))
        finish()
    }

    override fun onItemCheck(position: Int, root: Boolean) {
        items[position].apply { isSelected = true; selectedQuantity = quantity ?: 1 }.save()
    }

    override fun onItemUncheck(position: Int) {
        items[position].apply { isSelected = false; selectedQuantity = 0 }.save()
    }

    override fun onFailure(t: Throwable?) {
        hideProgress()
        processError(t)
    }

    override fun onSuccess(result: PartialAmount?) {
        hideProgress()
        showComplete(result?.amountToBeCollected ?: 0.0)
    }

    override fun onDestroy() {
        super.onDestroy()
        partialPresenter.onDetachView()
    }
}
