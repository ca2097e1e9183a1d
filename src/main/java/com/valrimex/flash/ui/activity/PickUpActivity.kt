/*
 * Shows the items of one pickup task, read from the local RushORM database by the task id passed
 * in the intent. Returnable items fill a selectable list, and non-returnable items fill a separate
 * read-only list. Checking or unchecking a row updates and saves every matching Item record, then
 * rebuilds the list from the database. The scan button opens BottomScanActivity and closes this
 * screen, while the complete button sends the selected items to CompletePickupActivity. Every item
 * query dereferences taskItem with !!, so onCreate must find the TaskItem before initViews runs.
 */
package com.valrimex.flash.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import co.uk.rushorm.core.RushSearch
import com.valrimex.flash.R
import com.valrimex.flash.constants.SCAN_SUCCESS_CODE
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.ui.adapter.NonReturnableAdapter
import com.valrimex.flash.ui.adapter.PickUpAdapter
import com.valrimex.flash.ui.fragments.BottomSheetPickupFragment
import com.valrimex.flash.ui.interfaces.OnItemCLickListener
import com.valrimex.flash.ui.interfaces.OnItemCheckListener
import com.valrimex.flash.ui.interfaces.ScantoPickupCommunicator
import com.valrimex.flash.util.PreferenceHelper
import kotlinx.android.synthetic.main.activity_pickup.*

class PickUpActivity : BaseActivity(), View.OnClickListener, OnItemCLickListener, OnItemCheckListener, ScantoPickupCommunicator {
    // Found by taskId in onCreate; its id is the parent key of every Item query below, and a
    // missing record makes those queries throw.
    private var taskItem: TaskItem? = null
    private var pickupAdapter: PickUpAdapter? = null
    private var itemTaskID: String? = null
    // Set with getInt on the extras, so it is null when there are no extras and 0 when the key is
    // absent; it is passed on to both following screens.
    private var tripId: Int? = 0
    // Backs PickUpAdapter; getPickupSelectedData clears and refills this same list object, so the
    // adapter keeps its reference.
    private val list: MutableList<Item> = ArrayList()
    private val nonReturnableList: MutableList<Item> = ArrayList()

    // Holds the selected records gathered by the complete button and sent as the "item" extra.
    private val items = ArrayList<Item>()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_pickup)
        itemTaskID = intent.extras?.getString("taskId")
        tripId = intent.extras?.getInt("tripId")

        taskItem = RushSearch()
            .whereEqual("taskId", itemTaskID)
            .findSingle(TaskItem::class.java)
        initViews()

    }

    private fun initViews() {
        btn_payment.text = getString(R.string.txt_complete_pickup)
        //if the packaging is enabled, packages will be scanned instead of scanning individual items
        val isPackagingEnabled = PreferenceHelper.enablePackaging
        // The package id is shown only when packaging is enabled and the task has a non-empty
        // packageId; otherwise the reference id is shown.
        if (isPackagingEnabled && !taskItem?.packageId.isNullOrEmpty()) {
            (findViewById<View>(R.id.txt_reference_id) as TextView).text = getString(R.string.text_task_id) + taskItem?.packageId
        } else {
            (findViewById<View>(R.id.txt_reference_id) as TextView).text = getString(R.string.text_task_id) + taskItem?.referenceId
        }
        txt_order_items.text = getString(R.string.txt_items)

        intent.extras?.let {
            // When the caller sets barcodeNA, scanning is disabled and items can only be picked by
            // hand.
            if (it.getBoolean("barcodeNA")) {
                btn_scan.isEnabled = false
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter must exist before getPickupSelectedData runs, because that method ends with
        // pickupAdapter!!.notifyDataSetChanged().
        pickupAdapter = PickUpAdapter(this, this, list)
        getPickupSelectedData()
        getNonReturnableItems()
        recyclerView.adapter = pickupAdapter
        btn_payment.setOnClickListener(this)
        btn_scan.setOnClickListener(this)
        ivBack.setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btn_payment -> {

                // Collects every selected child of the task, with no canBeReturned filter, sorted
                // by displayName.
                val itemList = RushSearch().whereChildOf(TaskItem::class.java, "items", taskItem!!.id)
                    .and().whereEqual("selected", true)
                    .orderAsc("displayName").find(Item::class.java)

                // An empty selection shows a toast and does not leave the screen.
                if (itemList.size > 0) {
                    items.clear()
                    items.addAll(itemList)
                    showCompleteActivity()
                } else {
                    Toast.makeText(this, "Please select atleast one item", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.btn_scan -> showScanActivity()
            R.id.ivBack -> finish()
        }
    }

    private fun showCompleteActivity() {
        val intent = Intent(this, CompletePickupActivity::class.java)
        intent.putExtra("taskItem", taskItem)
        intent.putExtra("tripId", tripId)
        intent.putExtra("item",items)
        startActivity(intent)
    }

    private fun showScanActivity() {
        val intent = Intent(this, BottomScanActivity::class.java)
        intent.putExtra("taskId", itemTaskID)
        intent.putExtra("tripId", tripId)
        startActivityForResult(intent, SCAN_SUCCESS_CODE)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        // The scan screen opens with a slide-up animation and this activity closes straight away.
        finish()
    }

    // A check marks every record behind the row as fully picked. A call with checked false opens
    // the pickup bottom sheet for the row instead.
    override fun onItemCheck(position: Int, checked: Boolean) {
        if (checked) {
            var itemList: List<Item>
            //check if the item is ucode enabled
            if (!list[position].ucode.isNullOrEmpty()) {
                 itemList = RushSearch().whereChildOf(TaskItem::class.java, "items", taskItem!!.id).and()
                    .whereEqual("ucode", list[position].ucode).and()
                    .whereEqual("displayName", list[position].displayName)
                    .find(Item::class.java)

            } else {
                itemList = RushSearch().whereChildOf(TaskItem::class.java, "items", taskItem!!.id).and()
                    .whereEqual("itemId", list[position].itemId)
                    .find(Item::class.java)
            }

            for (item in itemList) {
                item.selected = true
                // A null quantity is stored as 0 picked.
                item.selectedQuantity = item.quantity ?: 0
                item.save()
            }
            getPickupSelectedData()
        } else {
            val fragment = BottomSheetPickupFragment()
            val bundle = Bundle()
            // The flag is true when the row lacks either a ucode or a batch number, which means it
            // is not a grouped row.
            bundle.putBoolean("ucodeAvailable", list[position].ucode.isNullOrEmpty() || list[position].batchNumber.isNullOrEmpty())
            bundle.putSerializable("item", list[position].ucode)
            bundle.putString("ITEM_NAME", list[position].displayName)
            if (list[position].itemId != null) {
                bundle.putInt("itemId", list[position].itemId!!)
            }
            bundle.putString("taskId", itemTaskID)
            fragment.arguments = bundle
            fragment.isCancelable = false
            fragment.show(supportFragmentManager, fragment.tag)
        }
    }

    // Uses the same matching as onItemCheck, but clears the selection and sets the picked quantity
    // back to 0 on every matched record.
    override fun onItemUncheck(position: Int) {
        val itemList: List<Item>
        if (!list[position].ucode.isNullOrEmpty()) {
             itemList = RushSearch().whereChildOf(TaskItem::class.java, "items", taskItem!!.id).and()
                .whereEqual("ucode", list[position].ucode).and()
                .whereEqual("displayName", list[position].displayName)
                .find(Item::class.java)

        } else {
            itemList = RushSearch().whereChildOf(TaskItem::class.java, "items", taskItem!!.id).and()
                .whereEqual("itemId", list[position].itemId)
                .find(Item::class.java)
        }

        for (item in itemList) {
            item.selected = false
            item.selectedQuantity = 0
            item.save()
        }
        getPickupSelectedData()
    }

    override fun onScanned() {
        getPickupSelectedData()
    }

    // Passes the whole Item as a Serializable, not just its ucode and name.
    override fun onItemClick(position: Int) {
        val fragment = BottomSheetPickupFragment()
        val bundle = Bundle()
        bundle.putSerializable("item", list[position])
        bundle.putString("taskId", itemTaskID)
        fragment.arguments = bundle
        fragment.isCancelable = false
        fragment.show(supportFragmentManager, fragment.tag)
    }

    // Rebuilds the returnable rows. Grouped rows come first, then the single records.
    private fun getPickupSelectedData() {
        val selitemList = RushSearch().whereChildOf(TaskItem::class.java, "items", taskItem!!.id).and()
            .whereEqual("canBeReturned", true)
            .orderAsc("displayName").find(Item::class.java)
        list.clear()
        // Only records that have both a ucode and a batch number are merged, one row for each
        // (ucode, displayName). The first record stands for the group and counts as selected if
        // any record in the group is selected.
        selitemList.filter { !it.ucode.isNullOrEmpty() && !it.batchNumber.isNullOrEmpty() }
            .sortedBy { it.displayName }
            .groupBy { Pair(it.ucode, it.displayName) }.forEach {
                val item = it.value[0]
                it.value.forEach { uItem ->
                    if (uItem.selected) {
                        item.selected = true
                    }
                }

                //Setting the quantity and selected quantity of ucoded items since it won't be calculated
                if (item.selected) {
                    // The totals are changed only in memory and never saved. For example, selected
                    // quantities 2 and 3 give a row showing 5. An unselected group with quantities
                    // 4 and null shows 4.
                    item.selectedQuantity = it.value.map { item -> item.selectedQuantity }.reduce { mapTotal, quantity -> mapTotal + quantity }
                } else {
                    item.quantity = it.value.map { item -> item.quantity ?: 0 }.reduce { mapTotal, quantity -> mapTotal + quantity }
                }
                list.add(item)
            }

        // A record missing a ucode or a batch number is its own row. When it is selected, its
        // quantity is replaced in memory by the picked amount.
        selitemList.filter { it.ucode.isNullOrEmpty() || it.batchNumber.isNullOrEmpty() }
            .forEach {
                //Setting the quantity and selected quantity of non-ucoded items since it won't be calculated
                if (it.selected)
                    it.quantity = it.selectedQuantity
                list.add(it)
            }

        pickupAdapter!!.notifyDataSetChanged()
    }

    private fun getNonReturnableItems() {
        val itemList = RushSearch().whereChildOf(
            TaskItem::class.java,
            "items",
            taskItem!!.id
        )
            .and().whereEqual("canBeReturned", false)
            .orderAsc("displayName").find(Item::class.java)

        // The section and its label become visible only when non-returnable items exist; otherwise
        // they keep their layout visibility.
        if (itemList.isNullOrEmpty().not()) {
            rv_non_return.visibility = View.VISIBLE
            txt_non_return_order_items.visibility = View.VISIBLE
            nonReturnableList.clear()
            // Records are grouped by (ucode, displayName) even when the ucode is null, so
            // same-named records without a ucode collapse into the first one.
            itemList.sortedBy { it.displayName }
                .groupBy { Pair(it.ucode, it.displayName) }.forEach {
                    nonReturnableList.add(it.value[0])
                }
            rv_non_return.layoutManager = LinearLayoutManager(this)
            rv_non_return.adapter = NonReturnableAdapter(this, nonReturnableList)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for SCAN_SUCCESS_CODE reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_SUCCESS_CODE)
            onScanned()
    }

    // Shows the connectivity change as a snackbar on the root layout.
    override fun onConnectivityListner(isConnected: Boolean) {
        showSnackBar(isConnected, layout)
    }
}
