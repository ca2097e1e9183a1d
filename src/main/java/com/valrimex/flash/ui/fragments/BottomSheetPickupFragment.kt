/*
 * Shows a bottom sheet listing the batches of one item in a task, lets the user select batches and
 * quantities, and writes those choices back to the database when Add is pressed. onCreate reads
 * the arguments, initViews loads the task's items with RushSearch and fills batchList for
 * BatchAdapter, and the adapter callbacks change entries of batchList by position. On Add,
 * updateItemList saves the selections, then the host is told through ScantoPickupCommunicator and
 * the sheet closes. The host context must implement ScantoPickupCommunicator.
 */
package com.valrimex.flash.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.rushorm.core.RushSearch
import com.valrimex.flash.R
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.ui.adapter.BatchAdapter
import com.valrimex.flash.ui.interfaces.OnItemCheckListener
import com.valrimex.flash.ui.interfaces.OnSpinnerItemSelected
import com.valrimex.flash.ui.interfaces.ScantoPickupCommunicator

class BottomSheetPickupFragment : BaseBottomSheetFragment(), View.OnClickListener,
    OnItemCheckListener, OnSpinnerItemSelected {

    private val TAG = BottomSheetPickupFragment::class.java.simpleName
    /**
     * Picks the lookup mode: true matches stored items by itemId with one row per item, false
     * matches by ucode and display name and merges rows per ucode and batch number.
     */
    private var itemUcodeAvailable = false
    private var itemId: Int? = null
    private var itemUcode: String? = null
    private var itemName: String? = null
    private var itemTaskID: String? = null
    private var partialDelivery: Boolean = false
    /**
     * Rows shown by the adapter and indexed by the callbacks' positions; the callbacks change
     * these Item objects in place.
     */
    private val batchList = mutableListOf<Item>()
    private val selectedList = mutableListOf<Item>()
    private lateinit var communicator: ScantoPickupCommunicator

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement
        // ScantoPickupCommunicator.
        communicator = context as ScantoPickupCommunicator
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be created with an arguments bundle, or the !! throws.
        itemUcodeAvailable = arguments!!.getBoolean("ucodeAvailable", false)
        if (itemUcodeAvailable) {
            // itemId is read only in itemId mode; otherwise it stays null, and initViews
            // dereferences it only in that mode.
            itemId = arguments!!.getInt("itemId")
        }
        itemUcode = arguments!!.getString("item")
        itemName = arguments!!.getString("ITEM_NAME")
        itemTaskID = arguments!!.getString("taskId")
        partialDelivery = arguments?.getBoolean("partialDelivery") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_scanto_pickup, container, false)
        val btnAdd = view.findViewById(R.id.btn_add) as Button
        btnAdd.setOnClickListener(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        requireView().findViewById<Button>(R.id.btn_payment).text = "Next"
        val task = RushSearch()
            .whereEqual("taskId", itemTaskID)
            .findSingle(TaskItem::class.java)
        val items = if (!itemUcodeAvailable) {
            RushSearch().whereChildOf(TaskItem::class.java, "items", task.id)
                .and()
                .whereEqual("ucode", itemUcode)
                .and()
                .whereEqual("displayName", itemName)
                .find(Item::class.java)
        } else {

            RushSearch()
                .whereChildOf(TaskItem::class.java, "items", task.id)
                .and()
                .whereEqual("itemId", itemId!!)
                .find(Item::class.java)
        }

        // Drops items with a null or empty ucode or batch number; only the merge branch uses this
        // list, while itemId mode shows all items.
        val filteredItems = items.filter {
            it.ucode != null && it.batchNumber != null && it.ucode.isNotEmpty() && it.batchNumber.isNotEmpty()
        }

        // sortedBy is stable, so the second sort orders rows by barcode with batch number breaking
        // ties, and groupBy keeps that order.
        if (!itemUcodeAvailable) {
            // Merge items sharing ucode and batch number into one row with summed quantities
            filteredItems
                .sortedBy { it.batchNumber }
                .sortedBy { it.barcode }
                .groupBy { it.ucode to it.batchNumber }
                .forEach { (key, item) ->
                    val lastSelectedItem =
                        item.lastOrNull { it.isSelected }
                            ?: item.first()
                    // The row kept for a group is its last selected item, or its first when none
                    // is selected. For example, quantities 5, 3 and 2, with the last two selected
                    // at 2 and 1, give a kept row with selectedQuantity 3 and quantity 10. The
                    // reduce always has input here, because this row being selected means at least
                    // one item is.
                    if (lastSelectedItem.isSelected) {
                        lastSelectedItem.selectedQuantity =
                            item.filter { it.isSelected }.map { it.selectedQuantity }.reduce { acc, i -> acc + i }
                    }
                    lastSelectedItem.quantity = item.map { it.quantity ?: 0 }.reduce { acc, i -> acc + i }
                    batchList.add(lastSelectedItem)
                }
        } else {
            batchList.addAll(items)
        }
        // With no matching items, no adapter is set and the list stays empty.
        if (items.size > 0) {
            requireView().findViewById<TextView>(R.id.txt_medicine).text = items[0].displayName
            selectedList.addAll(items)

            requireView().findViewById<RecyclerView>(R.id.rv_batch)
                .layoutManager = LinearLayoutManager(activity)

            requireView().findViewById<RecyclerView>(R.id.rv_batch).adapter =
                BatchAdapter(activity!!, batchList, this, this)
        }

      if(partialDelivery){
          requireView().findViewById<LinearLayout>(R.id.ll_accept).visibility = View.GONE
      }else{
          // Only the first item's returnReason decides the banner, and only an exact string match
          // shows the rejected style.
          if (items.firstOrNull()?.returnReason == "Damaged item received") {
              requireView().findViewById<LinearLayout>(R.id.ll_accept).setBackgroundColor(
                  ContextCompat.getColor(activity!!, R.color.lightRed2)
              )
              requireView().findViewById<ImageView>(R.id.iv_accept)
                  .setImageResource(R.drawable.ic_reject_red)
              requireView().findViewById<TextView>(R.id.tv_accept).text =
                  getString(R.string.rejected)
              requireView().findViewById<TextView>(R.id.tv_accept).setTextColor(
                  ContextCompat.getColor(
                      activity!!,
                      R.color.red
                  )
              )
          } else {
              requireView().findViewById<LinearLayout>(R.id.ll_accept).setBackgroundColor(
                  ContextCompat.getColor(activity!!, R.color.lightGreen2)
              )
              requireView().findViewById<ImageView>(R.id.iv_accept)
                  .setImageResource(R.drawable.ic_accept_green)
              requireView().findViewById<TextView>(R.id.tv_accept).text =
                  getString(R.string.accepted)
              requireView().findViewById<TextView>(R.id.tv_accept).setTextColor(
                  ContextCompat.getColor(
                      activity!!,
                      R.color.green5
                  )
              )
          }
      }

        requireView().findViewById<ImageView>(R.id.img_close).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_add -> {
                // Selections are saved before onScanned so the host reads the updated rows.
                updateItemList()
                communicator.onScanned()
                dismiss()
            }
            R.id.img_close -> {
                dismiss()
            }
        }
    }

    override fun onItemCheck(pos: Int, checked: Boolean) {
        batchList[pos].isSelected = true
    }

    override fun onItemUncheck(pos: Int) {
        batchList[pos].isSelected = false
    }

    override fun onItemSelected(pos: Int, selectedPos: Int) {
        // Spinner positions start at zero, so position 0 stands for a quantity of 1.
        batchList[pos].selectedQuantity = selectedPos + 1
    }

    /**
     * Queries the database again instead of reusing the merged rows, because a merged row stands
     * for several stored items.
     */
    private fun updateItemList() {
        val task = RushSearch()
            .whereEqual("taskId", itemTaskID)
            .findSingle(TaskItem::class.java)
        if (!itemUcodeAvailable) {
            batchList.forEach {
                // Matches on ucode and batch number only. Items already selected, then scanned
                // ones, come first and receive the quantity first.
                val items = RushSearch()
                    .whereChildOf(TaskItem::class.java, "items", task.id)
                    .and()
                    .whereEqual("ucode", it.ucode)
                    .and()
                    .whereEqual("batchNumber", it.batchNumber)
                    .orderDesc("selected")
                    .orderDesc("scanned")
                    .find(Item::class.java)
                // Spread the batch's selected quantity over the stored items, each up to its own quantity
                for (i in 0..items.size - 1) {
                    val item = items[i]
                    // Spreads the row's quantity in order. For example, selectedQuantity 7 over
                    // stored quantities 5, 3 and 4 gives 5, then 2; the remainder goes 2, then -1
                    // clamped to 0, so the third item is unselected with 0.
                    if (it.isSelected && it.selectedQuantity != 0) {
                        item.isSelected = true
                        item.selectedQuantity =
                            if ((it.selectedQuantity) > (item.quantity ?: 0)) {
                                item.quantity ?: 0
                            } else {
                                it.selectedQuantity
                            }
                        // Subtracts the item's full quantity, not the amount assigned. Clamping at
                        // 0 sends every later item to the unselected branch, and it uses up the
                        // row's own selectedQuantity.
                        it.selectedQuantity = it.selectedQuantity - (item.quantity ?: 0)
                        if (it.selectedQuantity < 0) {
                            it.selectedQuantity = 0
                        }
                        item.save()
                    } else {
                        item.isSelected = false
                        item.selectedQuantity = 0
                        item.save()
                    }
                }
            }
        } else {
            batchList.forEach {
                // In itemId mode, each row maps to one stored item. Its selection is copied over
                // and isScanned is cleared.
                val item = RushSearch()
                    .whereChildOf(TaskItem::class.java, "items", task.id)
                    .and()
                    .whereEqual("itemId", it.itemId)
                    .orderDesc("selected")
                    .orderDesc("scanned")
                    .findSingle(Item::class.java)
                item.selectedQuantity = it.selectedQuantity
                item.isSelected = it.isSelected
                item.isScanned = false
                item.save()
            }
        }
    }
}
