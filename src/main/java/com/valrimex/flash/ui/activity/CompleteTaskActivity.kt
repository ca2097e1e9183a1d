/*
 * Closes out one delivery or pickup task. onCreate reads the task id and flags from the intent and
 * loads the matching TaskItem from RushORM storage. The task's acknowledgement and
 * proof-of-delivery payment-mode lists decide which receiver, signature, image and address
 * sections are shown, and validateFields checks the same sections. A signature from
 * SignatureFragment is uploaded at once through the presenter, and images come back from
 * PreviewActivity into listImage. The complete button may first check location settings, then
 * builds a CompleteTaskRequest with FetchLocation coordinates; on success it wipes local data and
 * returns to MainActivity.
 */
package com.valrimex.flash.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.uk.rushorm.core.RushCore
import co.uk.rushorm.core.RushSearch

import com.crashlytics.android.Crashlytics
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.SIGNATURE_MEDIA_TYPE
import com.valrimex.flash.constants.UPLOAD_FILE_MSG
import com.valrimex.flash.constants.SIGNATURE_ALBUM
import com.valrimex.flash.constants.album_name
import com.valrimex.flash.data.CompleteTaskRequest
import com.valrimex.flash.data.PaymentStatus
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.models.Item
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.presenter.CompleteTaskPresenter
import com.valrimex.flash.presenter.presenter_view.CompleteTaskView
import com.valrimex.flash.type.LocationPriorityType
import com.valrimex.flash.type.LogType
import com.valrimex.flash.type.PaymentType
import com.valrimex.flash.type.TaskType
import com.valrimex.flash.ui.adapter.CreditImageAdapter
import com.valrimex.flash.ui.fragments.SignatureFragment
import com.valrimex.flash.ui.interfaces.FragmentToActivityCommunicator
import com.valrimex.flash.ui.interfaces.OnItemCLickListener
import com.valrimex.flash.util.FetchLocation
import com.valrimex.flash.util.deleteSignatureFile
import com.valrimex.flash.util.roundOff
import com.valrimex.flash.util.PreferenceHelper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes

import java.io.File
import java.io.IOException

import javax.inject.Inject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.indeterminateProgressDialog

/**
 * @hide This activity is used to complete a task of logistic or order.
 * @see CompleteTaskPresenter
 * @see CompleteTaskView
 * @see SignatureFragment
 */

class CompleteTaskActivity : BaseActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener, CompleteTaskView, FragmentToActivityCommunicator,
    OnItemCLickListener {
    //Fields
    @Inject
    lateinit var completeTaskPresenter: CompleteTaskPresenter
    /**
     * Created in onStart and disconnected in onDestroy; complete() reads its latitude, longitude
     * and accuracy, so it must be initialized before the button is used.
     */
    private lateinit var fetchLocation: FetchLocation
    private val TAG = CompleteTaskActivity::class.java.simpleName
    /**
     * Holds the int extra as a string, so a missing extra becomes "0"; this string is the key for
     * the TaskItem lookup.
     */
    private var taskId: String? = null
    private var tripId: Int? = 0
    /**
     * Loaded once in onCreate; most later reads dereference it with !!, so a stored TaskItem must
     * exist for taskId.
     */
    private var itemTasks: com.valrimex.flash.models.TaskItem? = null
    /**
     * Taken from the intent when present, otherwise from the stored task; its membership in the
     * task's acknowledgement and POD mode lists drives both visibility and validation.
     */
    private var paymentType: String? = null
    /**
     * When true, the request carries the selected returned items from getReturnedItems instead of
     * null.
     */
    private var partialDelivery: Boolean? = false//(partial, complete)-delivery type
    /**
     * Spinner choice from deliverTo; validateFields rejects an empty value whenever the receiver
     * section is required.
     */
    private var selectedType: String? = ""//delivered to
    /**
     * Set to "Home" or "Office" by the radio group and stays empty otherwise; it is only required
     * when the task has no stored address type.
     */
    private var addressType: String? = ""//(home,office)-address type
    /**
     * Request code for the location-settings resolution dialog, matched in onActivityResult to
     * resume complete().
     */
    private val REQUEST_CHECK_SETTINGS = 20
    private var amount: String? = null//amount in case of cod payment
    /**
     * Lazy so resources are ready when first read; spinner positions index straight into this
     * array.
     */
    private val deliverTo by lazy { resources.getStringArray(R.array.deliver_to_list) }
    /**
     * Request code for PreviewActivity, whose result adds an image path to listImage.
     */
    private val PREVIEW = 1
    private var currentPhotoPath: String? = ""
    /**
     * Paths of acknowledgement images. The same list object is handed to CreditImageAdapter, so
     * changes here show after notifyDataSetChanged.
     */
    private var listImage: MutableList<String> = ArrayList()
    private var adapter: CreditImageAdapter? = null
    /**
     * Set once a signature file has been received and previewed; validateFields checks it only
     * when the payment mode requires POD.
     */
    private var signatureCaptured = false
    /**
     * Used only for the signature upload; the task-completion progress goes through showProgress
     * and hideProgress instead.
     */
    private var progressDialog: Dialog? = null
    private var paidByCash: Boolean? = false
    /**
     * First stored PaymentStatus whose responseStatus is "Approved", passed unchanged into the
     * request and null if none exists.
     */
    private var paymentStatus: PaymentStatus? = null
    private var packageId: String? = null

    /**
     * Removing from listImage is enough because the adapter holds the same list; a full refresh
     * redraws the grid after the shift.
     */
    override fun onItemClick(position: Int) {
        listImage.removeAt(position)
        val rvCreditImageImplementation = findViewById<RecyclerView>(R.id.rvCreditImage)
        rvCreditImageImplementation.adapter?.notifyDataSetChanged()
    }

    override fun onYesSelected(requestCode: Int) {
        super.onYesSelected(requestCode)
    }

    /**
     * Order matters: itemTasks must load before the paymentType fallback and before initViews
     * reads it. initDagger runs last, so initViews must not use the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_task)
        taskId = intent.getIntExtra("taskId", 0).toString()
        tripId = intent.getIntExtra("tripId", 0)
        partialDelivery = intent?.getBooleanExtra("partialDelivery", false)
        paidByCash = intent?.getBooleanExtra("paidByCash", false)
        packageId= intent?.getStringExtra("packageId")
        // Looks up by the string form of taskId; findSingle is expected to return a task, because
        // the fallback below dereferences it with !!.
        itemTasks = RushSearch().whereEqual("taskId", taskId)
            .findSingle(com.valrimex.flash.models.TaskItem::class.java)
        paymentType = intent?.getStringExtra("paymentType")
        if (paymentType == null) {
            paymentType = itemTasks!!.paymentType
        }
        if (intent?.getStringExtra("amount") != null) {
            amount = intent?.getStringExtra("amount")
        }
        initViews()
        initDagger()
    }
    /**
     * Re-initialized on every start; the same singleton is released in onDestroy.
     */
    override fun onStart() {
        super.onStart()
        fetchLocation = FetchLocation.getInstance()
        fetchLocation.initialize()
    }
    private fun initDagger() {
        DaggerActivityComponent
            .builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
        // Attaching lets presenter callbacks such as onFailure and onSuccessCompleteTask reach
        // this activity.
        completeTaskPresenter.onAttachView(this, this)
    }
    /**
     * @hide This function will bind all ui and initialise view
     */
    @SuppressLint("SetTextI18n")
    private fun initViews() {
        findViewById<Button>(R.id.btn_payment).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSignatureFrame).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_add_image).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.received_by).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivHelp).visibility = View.INVISIBLE
        // The shared payment button is relabeled for completing the task and routed to complete()
        // through onClick.
        findViewById<Button>(R.id.btn_payment).text =
            resources.getString(R.string.complete_task_)
        findViewById<Spinner>(R.id.spinner_list).onItemSelectedListener = this
        findViewById<ImageView>(R.id.img_call_customer).visibility = View.GONE
        findViewById<Spinner>(R.id.spinner_list).adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, deliverTo
        )
        Crashlytics.log("Name:- " + itemTasks?.name)
        // The receiver name starts as the customer name; onItemSelected clears it when the choice
        // is not "Customer".
        findViewById<EditText>(R.id.txt_receiver_name).setText(itemTasks?.name)

        // Shows the package id only when packaging is enabled and the task has one; otherwise the
        // reference id is shown.
        if (PreferenceHelper.enablePackaging && !itemTasks?.packageId.isNullOrEmpty()) {
            findViewById<TextView>(R.id.order_id).setText("" + getString(R.string.order_id) + itemTasks?.packageId)
        } else {
            findViewById<TextView>(R.id.order_id).setText("" + getString(R.string.order_id) + itemTasks?.referenceId)
        }

        // The back arrow follows the same rule as onBackPressed. Prepaid tasks always show it, and
        // other payment types show it only when paidByCash.
        if (paymentType != TaskType.PREPAID.name) {
            if (paidByCash!!) {
                findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
            }
        } else
            findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE

        Crashlytics.log("podRequiredPaymentModes: " + itemTasks)

        // The first matching branch wins. For example, with acknowledgementRequired false,
        // acknowledgement modes ["COD"] and paymentType "COD", the section shows. With both lists
        // empty it hides, and a null acknowledgementRequired throws here.
        if (itemTasks?.acknowledgementRequired!!) {
            findViewById<LinearLayout>(R.id.ll_deliver_to).visibility = View.VISIBLE
        } else if (itemTasks!!.acknowledgementRequiredPaymentModes?.contains(paymentType) == true) {
            findViewById<LinearLayout>(R.id.ll_deliver_to).visibility = View.VISIBLE
        } else if (itemTasks!!.podRequiredPaymentModes?.size == 0) {
            findViewById<LinearLayout>(R.id.ll_deliver_to).visibility = View.GONE
        } else if (itemTasks!!.podRequiredPaymentModes?.contains(paymentType) == true) {
            findViewById<LinearLayout>(R.id.ll_deliver_to).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_deliver_to).visibility = View.GONE
        }

        // Hides the signature frame only when a POD list exists and lacks the payment type; a null
        // list compares as null, not false, so the layout default stays.
        if (itemTasks!!.podRequiredPaymentModes?.contains(paymentType) == false) {
            findViewById<LinearLayout>(R.id.llSignatureFrame).visibility = View.GONE
        }

        // creditImage is called only when the acknowledgement section is shown, so the image
        // adapter exists only in that case.
        if (itemTasks?.acknowledgementRequired!!) {
            findViewById<LinearLayout>(R.id.ll_acknowledge).visibility = View.VISIBLE
            creditImage()
        } else if (itemTasks!!.acknowledgementRequiredPaymentModes.size != 0 && itemTasks!!.acknowledgementRequiredPaymentModes?.contains(
                paymentType
            ) == true
        ) {
            findViewById<LinearLayout>(R.id.ll_acknowledge).visibility = View.VISIBLE
            creditImage()
        }

        if (paidByCash!!) {
            // With paidByCash, amount must be a non-null numeric string, or this line throws.
            amount = roundOff(amount!!.toDouble()).toString()
        }
        findViewById<RadioGroup>(R.id.rg_addressType).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_home) {
                addressType = "Home"
            } else if (checkedId == R.id.rb_office) {
                addressType = "Office"
            }
        }
        // Queried here so the approved status is ready before complete() builds the request.
        paymentStatus = RushSearch().whereEqual("responseStatus","Approved")
            .findSingle(PaymentStatus::class.java)

        setAddressView()
    }

    /**
     * Puts the image grid in four columns over the shared listImage.
     */
    private fun creditImage() {
        adapter = CreditImageAdapter(this@CompleteTaskActivity, listImage)
        findViewById<RecyclerView>(R.id.rvCreditImage).apply {
            layoutManager = GridLayoutManager(this@CompleteTaskActivity, 4)
            // The qualified name is needed because inside apply a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@CompleteTaskActivity.adapter

        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        selectedType = ""
    }

    /**
     * Any choice other than exactly "Customer" clears the prefilled name, so the receiver must be
     * typed.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectedType = deliverTo[position]
        if (selectedType != "Customer") findViewById<EditText>(R.id.txt_receiver_name).setText("")
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btn_payment -> {
                // When GPS is mandatory, complete() runs only from the settings success listener
                // or after the user accepts the resolution dialog.
                if (PreferenceHelper.gpsMandatory)
                    displayLocationSettingsRequest()
                else
                    complete()

            }

            R.id.llSignatureFrame -> {
                showSignatureDialog()
            }

            R.id.iv_add_image -> {
                showPreviewActivity()
            }
            R.id.rootView -> {
                hideKeyboard()
            }
            // Logs the back event, then asks for confirmation; only the positive button finishes
            // the activity.
            R.id.ivBack -> {
                completeTaskPresenter.logEvents(
                    this,
                    LogType.BACK.name,
                    null, null, CompleteTaskActivity::class.java.name
                )
                val sb = resources.getString(R.string.exit_complete_task)
                showMessageOKCancel(sb)
            }
        }
    }

    /**
     * Returns without any feedback beyond validateFields' own toast when a check fails. Otherwise
     * it shows progress, logs two events, builds the request and hands it to the presenter.
     */
    private fun complete() {
        if (validateFields()) {
            showProgress()
            completeTaskPresenter.logEvents(
                this,
                LogType.COMPLETE_TASK_BUTTON_CLICKED.name,
                itemTasks!!.referenceId, itemTasks!!.shipmentId
            )

            completeTaskPresenter.logEvents(
                this,
                LogType.ADDRESS_TYPE.name,
                null, null, addressType
            )

            // The two requests differ only in the partial flag and the returned items, which are
            // null for a full delivery. Trip id comes from PreferenceHelper and location from
            // fetchLocation.
            val task = if (partialDelivery!!) CompleteTaskRequest(
                itemTasks!!.shipmentId,
                PreferenceHelper.tripId.toString(),
                itemTasks!!.taskId.toString(),
                selectedType,
                findViewById<EditText>(R.id.txt_receiver_name).text.toString(),
                paymentType,
                true, fetchLocation.latitude,
                fetchLocation.longitude,
                fetchLocation.accuracyValue,
                PreferenceHelper.priorityLevel,
                getReturnedItems(),
                addressType,
                amount?.toDoubleOrNull(), paymentStatus, packageId,true
            )
            else
                CompleteTaskRequest(
                    itemTasks!!.shipmentId,
                    PreferenceHelper.tripId.toString(),
                    itemTasks!!.taskId.toString(),
                    selectedType,
                    findViewById<EditText>(R.id.txt_receiver_name).text.toString(),
                    paymentType,
                    false, fetchLocation.latitude,
                    fetchLocation.longitude,
                    fetchLocation.accuracyValue,
                    PreferenceHelper.priorityLevel, null,
                    addressType, amount?.toDoubleOrNull(), paymentStatus, packageId,true
                )
            // The result arrives via onSuccessCompleteTask or onFailure, each of which hides the
            // progress shown above.
            completeTaskPresenter.completeTask(task)
        }
    }

    /**
     * @hide setup address on ui
     */

    private fun setAddressView() {
        // With no stored address type, the Home/Office selector and a one-line address are shown.
        // Otherwise the selector hides, and the full address card shows unless the stored payment
        // type is prepaid.
        if (itemTasks?.addressType.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_address_type).visibility = View.VISIBLE
            findViewById<View>(R.id.address_layout).visibility = View.GONE
            findViewById<TextView>(R.id.text_no_task_assigned).text =
                itemTasks!!.flatNumber.toString() + "," + itemTasks!!.landmark + " " +
                        itemTasks!!.city + " " + itemTasks!!.state + " " + itemTasks!!.pincode
        } else {
            findViewById<LinearLayout>(R.id.ll_address_type).visibility = View.GONE
            // Uses the task's stored payment type, not the paymentType field that the intent may
            // have overridden.
            if (itemTasks?.paymentType == TaskType.PREPAID.name) {
                findViewById<View>(R.id.address_layout).visibility = View.GONE
            } else {
                findViewById<View>(R.id.address_layout).visibility = View.VISIBLE
                setAddress()
            }
        }
    }

    /**
     * Fills the address card; string templates print "null" for any missing part.
     */
    private fun setAddress() {
        findViewById<TextView>(R.id.txt_deliver_to).text = itemTasks!!.addressType
        findViewById<TextView>(R.id.txt_customer_name).text = itemTasks!!.name
        findViewById<TextView>(R.id.txt_address).text = "${itemTasks?.flatNumber}, " +
                "${itemTasks?.streetName}, " +
                "${itemTasks?.landmark}, " +
                "${itemTasks?.city} (" +
                "${itemTasks?.state}), " +
                "${itemTasks?.pincode}"
        /**
         * pickup tasks show the pick up label instead of the delivery one
         */
        if (itemTasks!!.type == TaskType.PICKUP.name)
            findViewById<TextView>(R.id.deliver_txt).setText(R.string.pick_up_from_)
    }

    /**
     * Cancel only closes the dialog; confirm closes it and finishes the activity without
     * completing the task.
     */
    private fun showMessageOKCancel(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(
                resources.getString(R.string.confirm)
            ) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setNegativeButton(resources.getString(R.string.cancel), null)
            .create()
            .show()
    }

    /**
     * @hide call signature Capture fragment
     */
    private fun showSignatureDialog() {
        // Not cancelable, so the dialog closes only from inside the fragment; the captured file
        // comes back through onSignatureCaptured.
        val signatureFragment = SignatureFragment()
        signatureFragment.isCancelable = false
        signatureFragment.show(supportFragmentManager, signatureFragment.tag)
    }


    /**
     * Releases the location helper and detaches the presenter so no callback reaches a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        fetchLocation.onDisconnect()
        completeTaskPresenter.onDetachView()
        progressDialog = null

    }

    override fun onPriorityChange(priority: Int?) {
        TODO("not implemented")
    }

    /**
     * A null file is only logged and leaves signatureCaptured false. Otherwise the preview is
     * decoded from the file itself, and the upload starts right away with a blocking progress
     * dialog.
     */
    override fun onSignatureCaptured(file: File?, signatureBitmap: Bitmap) {
        if (file == null) {
            Log.d(TAG, " signature file null")
            return
        } else {
            findViewById<ImageView>(R.id.signature_preview).visibility = View.VISIBLE
            val bitmap =
                MediaStore.Images.Media.getBitmap(this.contentResolver, Uri.fromFile(file))
            findViewById<ImageView>(R.id.signature_preview).setImageBitmap(bitmap)
            signatureCaptured = true

            //  make multi part file
            val multipartFormData = createMultipartFormData(file)

            // create request body for image request
            val taskId = RequestBody.create(MultipartBody.FORM, itemTasks?.taskId.toString())
            // Plain text form parts for the upload; the local taskId and tripId here shadow the
            // fields of the same names.
            val shipmentId = RequestBody.create(MultipartBody.FORM, itemTasks?.shipmentId.toString())
            val tripId =
                RequestBody.create(MultipartBody.FORM, PreferenceHelper.tripId.toString())

            displayProgress()
            completeTaskPresenter.onSignatureCaptured(multipartFormData, taskId, shipmentId, tripId)
        }
    }

    /**
     * Sends the file under form field "file" with its own file name; the media type comes from
     * SIGNATURE_MEDIA_TYPE and is null if that string does not parse.
     */
    private fun createMultipartFormData(file: File): MultipartBody.Part {
        val signaturePath = File(file.toString())
        val requestBody = RequestBody.create(SIGNATURE_MEDIA_TYPE.toMediaTypeOrNull(), signaturePath)
        Log.d(TAG, signaturePath.toString())
        return MultipartBody.Part.createFormData("file", signaturePath.name, requestBody)
    }

    /**
     * Not cancelable by back or outside touch, so the user waits until onSuccessSignatureUpload or
     * onFailure dismisses it.
     */
    private fun displayProgress() {
        progressDialog = indeterminateProgressDialog(UPLOAD_FILE_MSG)
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.show()
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    /**
     * Once uploaded, the local signature files in SIGNATURE_ALBUM are deleted.
     */
    override fun onSuccessSignatureUpload() {
        dismissProgress()
        deleteSignatureFile(this, SIGNATURE_ALBUM)
    }

    /**
     * Failure may come from either the upload or task completion, so both progress indicators are
     * closed before the error is shown.
     */
    override fun onFailure(error: Throwable) {
        hideProgress()
        dismissProgress()
        processError(error)
    }

    /**
     * Clears the whole RushORM database, not only this task, and deletes files under album_name.
     * For COD tasks amount must be set, or rounding throws. finishAffinity closes this task stack
     * before MainActivity starts with the completion extras.
     */
    override fun onSuccessCompleteTask(incentiveAmount: Double) {
        hideProgress()
        RushCore.getInstance().clearDatabase()
        deleteSignatureFile(this, album_name)
        val completeTask = Intent(this, MainActivity::class.java)
        completeTask.putExtra("order_completed", true)
        completeTask.putExtra("incentive_amount", incentiveAmount)
        if (itemTasks!!.paymentType == TaskType.COD.name)
            completeTask.putExtra(
                "amount",
                roundOff(amount!!.toDouble()).toString()
            )
        completeTask.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        finishAffinity()
        startActivity(completeTask)
    }

    /**
     * Re-reads the task to get its ORM id, then loads its child items marked selected. Each
     * quantity is overwritten with selectedQuantity in memory, so an item with quantity 5 and 2
     * selected is sent as 2.
     */
    private fun getReturnedItems(): MutableList<Item> {
        val task = RushSearch().whereEqual("taskId", itemTasks!!.taskId.toString())
            .findSingle(com.valrimex.flash.models.TaskItem::class.java)
        val items: MutableList<Item> = RushSearch().whereChildOf(
            com.valrimex.flash.models.TaskItem::class.java, "items", task.id
        ).and().whereEqual("selected", true).find(Item::class.java)
        for (item in items) {
            item.quantity = item.selectedQuantity
        }
        return items
    }

    /**
     * Back is ignored unless the order was paid by cash or is prepaid, so other tasks can leave
     * only through the confirmation on the back arrow.
     */
    override fun onBackPressed() {
        if (paidByCash!!)
            super.onBackPressed()
        else if (itemTasks!!.paymentType == PaymentType.PREPAID.name)
            super.onBackPressed()
    }

    /**
     * The outer condition matches when the receiver section is shown. Checks run in order, and the
     * first failure shows a toast and returns false; the address check applies even when that
     * block is skipped.
     */
    private fun validateFields(): Boolean {
        if (itemTasks?.acknowledgementRequired!! ||
            itemTasks!!.acknowledgementRequiredPaymentModes?.contains(paymentType) == true ||
            (itemTasks!!.podRequiredPaymentModes?.size != 0 &&
                    itemTasks!!.podRequiredPaymentModes?.contains(paymentType) == true)
        ) {
            // Throws if selectedType is null; an empty string means no spinner choice has been
            // recorded.
            if (selectedType?.length!! <= 0) {
                Toast.makeText(
                    this, getString(R.string.error_choose_deliver), Toast.LENGTH_SHORT
                ).show()
                return false
            }
            if (findViewById<EditText>(R.id.txt_receiver_name).text.isEmpty()) {
                Toast.makeText(
                    this, getString(R.string.error_receiver_name), Toast.LENGTH_SHORT
                ).show()
                return false
            }
            // signature is required only when the payment mode is listed for pod
            if (itemTasks!!.podRequiredPaymentModes?.size != 0 &&
                itemTasks!!.podRequiredPaymentModes?.contains(paymentType) == true &&
                !signatureCaptured
            ) {
                Toast.makeText(
                    this, getString(R.string.error_signature), Toast.LENGTH_SHORT
                ).show()
                return false
            }
            // Images are required under the same rule that made the acknowledgement section
            // visible in initViews.
            if (itemTasks?.acknowledgementRequired!! ||
                (itemTasks!!.acknowledgementRequiredPaymentModes.size != 0 &&
                        itemTasks!!.acknowledgementRequiredPaymentModes?.contains(paymentType) == true)
            ) {
                if (listImage.size == 0) {
                    Toast.makeText(
                        this, getString(R.string.upload_image), Toast.LENGTH_SHORT
                    ).show()
                    return false
                }
            }
        }

        // Matches setAddressView: the Home/Office choice is required only when the task lacks a
        // stored address type.
        if (addressType?.length!! == 0) {
            if (itemTasks?.addressType.isNullOrEmpty()) {
                Toast.makeText(this, getString(R.string.selected_address), Toast.LENGTH_SHORT)
                    .show()
                return false
            }
        }
        return true
    }

    /**
     * PREVIEW results add one image path. Location-settings results either resume complete() or
     * report that location must be enabled.
     */
    @SuppressLint("Recycle")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PREVIEW -> {
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (requestCode == PREVIEW && data?.getStringExtra("filePath") != null) {
                        try {

                            currentPhotoPath = data.getStringExtra("filePath")
                            // Appending to the shared list then refreshing is enough for the grid
                            // to show the new image.
                            listImage.add(currentPhotoPath!!)
                            findViewById<RecyclerView>(R.id.rvCreditImage).adapter?.notifyDataSetChanged()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
            // RESULT_OK resumes the completion that displayLocationSettingsRequest paused, and
            // RESULT_CANCELED reports an error without completing.
            REQUEST_CHECK_SETTINGS -> when (resultCode) {
                Activity.RESULT_OK ->
                    // All required changes were successfully made
                    if (requestCode == REQUEST_CHECK_SETTINGS) {
                        complete()
                    }

                Activity.RESULT_CANCELED ->
                    // The user was asked to change settings, but chose not to
                    processError(Throwable("Please enable Location to continue"))

                else -> {
                }
            }

        }
    }

    /**
     * @hide move to preview activity
     */

    private fun showPreviewActivity() {
        // PreviewActivity is given the task and shipment ids and is expected to return the saved
        // image path as "filePath".
        val imagePreview = Intent(this, PreviewActivity::class.java)
        imagePreview.putExtra("taskId", itemTasks?.taskId.toString())
        imagePreview.putExtra("shipmentId", itemTasks?.shipmentId)
        startActivityForResult(imagePreview, PREVIEW)
    }

    /**
     * This method is for network connectivity if net not connected then snack bar will be visible.
     */
    override fun onConnectivityListner(isConnected: Boolean) {
        // Shows or hides the connectivity snackbar on the root layout as the connection changes.
        showSnackBar(isConnected, findViewById(R.id.layout))
    }

    /**
     * Method to display the location settings request to the user.
     */
    private fun displayLocationSettingsRequest() {
        // Builds a settings check from the configured priority and ping frequency; complete() runs
        // only on success or after a successful resolution.
        val builder = LocationSettingsRequest.Builder()
        val fusedLocationRequest = LocationRequest.create()
        // valueOf throws if the stored priority name matches no LocationPriorityType constant.
        fusedLocationRequest.priority =
            LocationPriorityType.valueOf(PreferenceHelper.priorityLevel).value
        // pingFrequency is treated as seconds, so 10 becomes an interval of 10000 ms.
        fusedLocationRequest.interval = (PreferenceHelper.pingFrequency * 1000).toLong()
        builder.addLocationRequest(fusedLocationRequest)
        builder.setAlwaysShow(true)
        val result = LocationServices.getSettingsClient(this)
            .checkLocationSettings(builder.build())

        // Listeners scoped to the activity are removed when it stops, so a late result cannot call
        // complete() on a stopped screen.
        result.addOnSuccessListener(
            this
        ) {
            Log.w(TAG, "Location settings are satisfied")
            complete()
        }

        result.addOnFailureListener(
            this
        ) { e ->
            when ((e as ApiException).statusCode) {
                // Shows the system dialog; its answer reaches onActivityResult under
                // REQUEST_CHECK_SETTINGS.
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        Log.w(TAG, "Location settings not satisfied, attempting resolution intent")
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        val resolvable = e as ResolvableApiException
                        resolvable.startResolutionForResult(
                            this,
                            REQUEST_CHECK_SETTINGS
                        )
                    } catch (sendEx: IntentSender.SendIntentException) {
                        Log.e(TAG, "Unable to start resolution intent")
                    }

                // No dialog can help in this case, so the task is not completed and only a warning
                // is logged.
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
                    // Location settings are not satisfied. However, we have no way
                    // to fix the settings so we won't show the dialog.
                    Log.w(TAG, "Location settings not satisfied and can't be changed")
            }
        }
    }
}
