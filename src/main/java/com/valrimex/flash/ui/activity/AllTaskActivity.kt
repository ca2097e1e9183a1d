/*
 * Shows a trip's task items in three RecyclerViews (open, attempted/closed, and blocked or
 * customer-cancelled), lets the user search them, and lets them end the trip. onCreate injects the
 * presenter, then builds adapters over three mutable lists and attaches the presenter to load
 * data. The presenter reports back through onSuccess, which replaces the local RushORM database
 * with the fetched Tasks, queries it into the three lists, and refreshes the adapters. Search text
 * passes through a debounced PublishSubject into filter, which swaps in adapters over filtered
 * copies or back over the full lists. Long-pressing the end-trip button and confirming calls
 * endTrip; onEndTripSuccess opens the summary.
 */
package com.valrimex.flash.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.rushorm.core.RushCore
import co.uk.rushorm.core.RushSearch
import com.crashlytics.android.Crashlytics
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.FILTER_DEBOUNCE
import com.valrimex.flash.constants.FIREBASE_MSG
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.models.Tasks
import com.valrimex.flash.presenter.AllTasksPresnter
import com.valrimex.flash.presenter.presenter_view.AllTaskView
import com.valrimex.flash.type.LogType
import com.valrimex.flash.type.PriorityType
import com.valrimex.flash.type.TaskStatus
import com.valrimex.flash.ui.adapter.AllTasksAdapter
import com.valrimex.flash.ui.adapter.TasksAttemptedAdapter
import com.valrimex.flash.ui.interfaces.OnItemSelected
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.notification
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AllTaskActivity : BaseActivity(), View.OnClickListener, View.OnLongClickListener,
    AllTaskView, OnItemSelected {
    /**
     * Set by initDagger, which must run before setTaskItem calls onAttachView; that is why
     * onCreate calls initDagger before initViews.
     */
    @Inject lateinit var allTasksPresnter: AllTasksPresnter
    private val TAG = AllTaskActivity::class.java.simpleName
    /**
     * These three lists are the shared data for the screen. setTaskItem gives these same objects
     * to the adapters, and onSuccess refills them in place with clear and addAll before notifying
     * the adapters.
     */
    private val listOfTask = mutableListOf<TaskItem>()
    private val listOfTaskAttempted = mutableListOf<TaskItem>()
    private val listOfblockedOrCancelled = mutableListOf<TaskItem>()
    /**
     * Created in setTaskItem and set to null in onDestroy. filter attaches new adapters without
     * updating these fields.
     */
    private var priorityAdapter: AllTasksAdapter? = null
    private var attemptedAdapter: TasksAttemptedAdapter? = null
    private var blockedAdapter: TasksAttemptedAdapter? = null
    /**
     * Created in initViews; it carries each normalized search string to filter.
     */
    private lateinit var subject: PublishSubject<String>

    private val red: Int by lazy { ContextCompat.getColor(this, R.color.task_red) }
    private val text_color: Int by lazy { ContextCompat.getColor(this, R.color.text_color) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_task)
        initDagger()
        initViews()
    }

    @SuppressLint("CheckResult")
    private fun initViews() {
        // The end-trip button stays hidden until hideOrshowEndTrip shows it after the first
        // successful load.
        findViewById<ImageView>(R.id.ivHelp).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btn_payment).visibility = View.GONE
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.all_tasks)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)

        // Search input is debounced before the task lists are filtered
        subject = PublishSubject.create()
        // A value is emitted only after FILTER_DEBOUNCE milliseconds pass with no new text. RxJava
        // 1's debounce emits on the computation scheduler, so observeOn moves filter, which
        // touches views, back to the main thread.
        subject.debounce(FILTER_DEBOUNCE, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).
            subscribe(object : Action1<String> {
                override fun call(t: String?) {
                    t?.let { filter(t) }
                }
            })


        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The text is trimmed and lowercased here, so filter can compare it directly with
                // lowercased fields. An empty string is still emitted, which makes filter restore
                // the full lists.
                s?.let { s.toString().trim().toLowerCase() }?.apply { subject.onNext(this) }
            }


        })


        setTaskItem()

    }

    /**
     * Keeps an item if any of name, referenceId, packageId, lbn, streetName, landmark or
     * flatNumber contains the text after lowercasing. A null packageId counts as no match. Results
     * are sorted by ascending priority. For example, "ab" matches an item named "Abc", because
     * "abc" contains "ab". Blank text shows the unfiltered lists.
     */
    private fun filter(text: String) {
        if (text.trim().isNotEmpty()) {
            val filter1List = listOfTask.filter {
                return@filter it.name.toLowerCase().contains(text)
                    || it.referenceId.toLowerCase().contains(text)
                    || (it.packageId?.toLowerCase()?.contains(text) ?: false)
                    || it.lbn.toLowerCase().contains(text)
                    || it.streetName.toLowerCase().contains(text)
                    || it.landmark.toLowerCase().contains(text)
                    || it.flatNumber.toLowerCase().contains(text)


            }.sortedBy { it.priority }

            val filter2List = listOfTaskAttempted.filter {
                return@filter it.name.toLowerCase().contains(text)
                    || it.referenceId.toLowerCase().contains(text)
                    || (it.packageId?.toLowerCase()?.contains(text) ?: false)
                    || it.lbn.toLowerCase().contains(text)
                    || it.streetName.toLowerCase().contains(text)
                    || it.landmark.toLowerCase().contains(text)
                    || it.flatNumber.toLowerCase().contains(text)
            }.sortedBy { it.priority }

            val filter3List = listOfblockedOrCancelled.filter {
                return@filter it.name.toLowerCase().contains(text)
                    || it.referenceId.toLowerCase().contains(text)
                    || (it.packageId?.toLowerCase()?.contains(text) ?: false)
                    || it.lbn.toLowerCase().contains(text)
                    || it.streetName.toLowerCase().contains(text)
                    || it.landmark.toLowerCase().contains(text)
                    || it.flatNumber.toLowerCase().contains(text)
            }.sortedBy { it.priority }

            // Fresh adapters over filtered copies; the stored lists and adapter fields stay
            // untouched, so clearing the search can restore them.
            findViewById<RecyclerView>(R.id.rvCurrentTask).adapter = AllTasksAdapter(this, filter1List, this)
            findViewById<RecyclerView>(R.id.rvAttemptedTask).adapter = TasksAttemptedAdapter(this, filter2List, this)
            findViewById<RecyclerView>(R.id.rvReturnToStore).adapter = TasksAttemptedAdapter(this, filter3List, this)


            // Headers are only ever made visible here, so a header shown before stays shown when a
            // later filter finds nothing in that section.
            if (filter2List.isNotEmpty()) findViewById<TextView>(R.id.attemptedTask).visibility = View.VISIBLE
            if (filter3List.isNotEmpty()) findViewById<TextView>(R.id.returnStoreTV).visibility = View.VISIBLE


        } else {

            // The full lists are shown again through new adapters, not through the ones held in
            // the fields.
            findViewById<RecyclerView>(R.id.rvCurrentTask).adapter = AllTasksAdapter(this, listOfTask, this)
            findViewById<RecyclerView>(R.id.rvAttemptedTask).adapter = TasksAttemptedAdapter(this, listOfTaskAttempted, this)
            findViewById<RecyclerView>(R.id.rvReturnToStore).adapter = TasksAttemptedAdapter(this, listOfblockedOrCancelled, this)

        }


    }

    /**
     * The activity component depends on the application's networkComponent, so the application
     * must be FlashApplication.
     */
    private fun initDagger() {
        DaggerActivityComponent
            .builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build().inject(this)
    }


    /**
     * Registering in onStart and unregistering in onStop means FIREBASE_MSG broadcasts are handled
     * only while the activity is started.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(broadCastReceiver,
                IntentFilter(FIREBASE_MSG)
            )
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }

    /**
     * Reads the "title" and "data" extras, writes them to the Crashlytics log, and posts them as a
     * notification through the notification helper.
     */
    private var broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "message received")
            val notiTitle = intent.getStringExtra("title")
            val notiMsg = intent.getStringExtra("data")
            Crashlytics.log("Notification title --- $notiTitle $notiMsg")
            notification(this@AllTaskActivity, notiTitle, notiMsg)
        }
    }

    /**
     * The back icon logs a BACK event with this class name before closing the screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                allTasksPresnter.logEvents(this, LogType.BACK.name, AllTaskActivity::class.java.name)
                finish()
            }
        }
    }

    /**
     * Returning true consumes the long press for any view; only btn_payment triggers logging and
     * the confirmation dialog.
     */
    override fun onLongClick(v: View): Boolean {
        when (v.id){
            R.id.btn_payment -> {
                allTasksPresnter.logEvents(this, LogType.TRIP_COMPLETED.name)
                showAlertComplete()
            }
        }
        return true
    }

    /**
     * Each RecyclerView gets a linear layout and an adapter bound to its backing list, still empty
     * at this point. The progress indicator stays up until onSuccess or onFailure hides it.
     */
    private fun setTaskItem() {
        priorityAdapter = AllTasksAdapter(this, listOfTask, this)
        findViewById<RecyclerView>(R.id.rvCurrentTask).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvCurrentTask).adapter = priorityAdapter

        attemptedAdapter = TasksAttemptedAdapter(this, listOfTaskAttempted, this)
        findViewById<RecyclerView>(R.id.rvAttemptedTask).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvAttemptedTask).adapter = attemptedAdapter


        blockedAdapter = TasksAttemptedAdapter(this, listOfblockedOrCancelled, this)
        findViewById<RecyclerView>(R.id.rvReturnToStore).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvReturnToStore).adapter = blockedAdapter

        showProgress()
        allTasksPresnter.onAttachView(this, this)
    }

    override fun onSuccess(alltasks: Tasks) {

        // Must run before the queries below, so they read only the tasks just received.
        deleteLocalBeforeSavingTaskList(alltasks)

        // Open high-priority tasks: priorityType HIGH and status CREATED, AT_LOCATION,
        // PAYMENT_COMPLETED or PAYMENT_INITIATED, ordered by priority.
        val highPriorityTaskList = RushSearch().whereEqual(TaskItem::priorityType.name,PriorityType.HIGH.name)
            .and().startGroup().whereEqual(TaskItem::status.name,TaskStatus.CREATED.name).or().whereEqual(TaskItem::status.name,TaskStatus.AT_LOCATION.name)
            .or().whereEqual(TaskItem::status.name,TaskStatus.PAYMENT_COMPLETED.name).or().whereEqual(TaskItem::status.name,TaskStatus.PAYMENT_INITIATED.name).endGroup()
            .orderAsc(TaskItem::priority.name)
            .find(TaskItem::class.java)

        // Here the status alternatives are not wrapped in startGroup/endGroup, so the not-HIGH
        // condition is not grouped with them as it is above. The removeAll below drops any item
        // equal to one already in the high list, so no task is listed twice.
        val normalPriorityTaskList = RushSearch().whereEqual(TaskItem::status.name,TaskStatus.CREATED.name).or().whereEqual(TaskItem::status.name,TaskStatus.AT_LOCATION.name)
            .or().whereEqual(TaskItem::status.name,TaskStatus.PAYMENT_COMPLETED.name).or().whereEqual(TaskItem::status.name,TaskStatus.PAYMENT_INITIATED.name)
            .and().whereNotEqual(TaskItem::priorityType.name, PriorityType.HIGH.name)
            .orderAsc(TaskItem::priority.name)
            .find(TaskItem::class.java)
        normalPriorityTaskList.removeAll(highPriorityTaskList)


        // Attempted tasks (COMPLETED, CANCELLED, UNFINISHED, POSTPONED) have no orderAsc, so they
        // come back in the database's order.
        val attemptedTasksList = RushSearch()
            .whereEqual(TaskItem::status.name,TaskStatus.COMPLETED.name).or().whereEqual(TaskItem::status.name,TaskStatus.CANCELLED.name)
            .or().whereEqual(TaskItem::status.name,TaskStatus.UNFINISHED.name).or().whereEqual(TaskItem::status.name,TaskStatus.POSTPONED.name)


            .find(TaskItem::class.java)

        // Blocked or customer-cancelled tasks feed the return-to-store list.
        val blocked_cancelledTasksList = RushSearch()
            .whereEqual(TaskItem::status.name,TaskStatus.CANCELLED_BY_CUSTOMER.name).or().whereEqual(TaskItem::status.name,TaskStatus.BLOCKED.name)
            .find(TaskItem::class.java)


        // Clearing before adding keeps repeated callbacks from duplicating entries. High-priority
        // tasks go first, then normal ones.
        listOfTask.clear()
        listOfTaskAttempted.clear()
        listOfblockedOrCancelled.clear()

        listOfTask.addAll(highPriorityTaskList)
        listOfTask.addAll(normalPriorityTaskList)
        listOfTaskAttempted.addAll(attemptedTasksList)
        listOfblockedOrCancelled.addAll(blocked_cancelledTasksList)

        // Stored for showAlertComplete, which passes it to endTrip.
        PreferenceHelper.tripId = alltasks.tripId

        // With no open tasks, the attempted header turns black. Headers are shown when their list
        // has items but never hidden here.
        if (listOfTask.size == 0) findViewById<TextView>(R.id.attemptedTask).setTextColor(Color.BLACK)
        if (listOfTaskAttempted.size > 0) findViewById<TextView>(R.id.attemptedTask).visibility = View.VISIBLE
        if (listOfblockedOrCancelled.size > 0) findViewById<TextView>(R.id.returnStoreTV).visibility = View.VISIBLE


        // The adapters are notified only after all three lists are refilled. The end-trip button
        // is then shown on every successful load.
        priorityAdapter?.notifyDataSetChanged()
        attemptedAdapter?.notifyDataSetChanged()
        blockedAdapter?.notifyDataSetChanged()
        hideProgress()
        hideOrshowEndTrip()



    }

    /**
     * Clears the local database, then saves the fetched Tasks, so local data always reflects the
     * latest response.
     */
    private fun deleteLocalBeforeSavingTaskList(alltasks: Tasks) {
        RushCore.getInstance().clearDatabase()
        alltasks.save()
    }

    /**
     * On failure the lists keep whatever they held before. A null throwable only hides the
     * progress indicator.
     */
    override fun onFailure(throwable: Throwable?) {

        hideProgress()
        throwable?.let { processError(it) }

    }

    /**
     * The task list is closed so the user does not come back to it from the summary.
     */
    override fun onEndTripSuccess() {
        allTasksPresnter.logEvents(this, LogType.VIEW_TRIP_SUMMARY.name)
        startActivity(Intent(this, SummaryActivity::class.java))
        finish()
    }

    /**
     * COMPLETED, CANCELLED_BY_CUSTOMER and BLOCKED tasks do not open. CANCELLED, UNFINISHED and
     * POSTPONED ones in the attempted list still open ActiveTaskActivity. The infix `and`
     * evaluates all three comparisons.
     */
    override fun onItemSelected(taskItem: TaskItem) {
        if ((taskItem.status != TaskStatus.COMPLETED.name) and (taskItem.status
                != TaskStatus.CANCELLED_BY_CUSTOMER.name) and (taskItem.status
                != TaskStatus.BLOCKED.name))
            showActivity(this, taskItem, ActiveTaskActivity::class.java)
    }

    /**
     * After this, the safe calls in onSuccess do nothing to the adapters if a late callback
     * arrives.
     */
    override fun onDestroy() {
        super.onDestroy()
        allTasksPresnter.onDetachView()
        priorityAdapter = null
        attemptedAdapter = null
        blockedAdapter = null
    }

    /**
     * setCancelable(false) forces a choice. The positive button, labelled with R.string.no, has a
     * null listener, so it only dismisses the dialog.
     */
    private fun showAlertComplete() {
        // The negative button confirms ending the trip
        AlertDialog.Builder(this)
            .setTitle("Do you want to proceed with End Trip?")
            .setCancelable(false)
            .setPositiveButton(resources.getString(R.string.no),
                null)
            .setNegativeButton(resources.getString(R.string.yes),
                DialogInterface.OnClickListener { _, _ ->
                    allTasksPresnter.endTrip(PreferenceHelper.tripId.toString())
                })
            .show()
    }

    /**
     * Despite its name, this always shows the button. Ending a trip needs a long press, because
     * only a long-click listener is set.
     */
    private fun hideOrshowEndTrip() {
            findViewById<Button>(R.id.btn_payment).text = getString(R.string.end_trip)
            findViewById<Button>(R.id.btn_payment).setOnLongClickListener(this)
            findViewById<Button>(R.id.btn_payment).visibility = View.VISIBLE
    }

    /**
     * Reports connectivity changes with a snackbar anchored to the root CoordinatorLayout.
     */
    override fun onConnectivityListner(isConnected: Boolean) {
        showSnackBar(isConnected, findViewById<CoordinatorLayout>(R.id.layout))
    }

}
