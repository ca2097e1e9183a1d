/*
 * Runs a two-step phone login: a ten-digit mobile number is sent to the presenter to request an
 * OTP, then a four-digit OTP is submitted for verification. The LoginView callbacks switch between
 * the number and OTP panels, copy the returned profile into PreferenceHelper, and open
 * MainActivity only for users with the sprinter role. onCreate checks permissions, then injects
 * and attaches the presenter, wires the views and sets up the payment controller; the click
 * handlers depend on all of these. While the activity is started, a local broadcast receiver turns
 * FIREBASE_MSG broadcasts into notifications.
 */
package com.valrimex.flash.ui.activity

import android.Manifest.permission
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.crashlytics.android.Crashlytics
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.CAMERA_REQ
import com.valrimex.flash.constants.Constant
import com.valrimex.flash.constants.FIREBASE_MSG
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.models.Profile
import com.valrimex.flash.payment.mswipe.MSGatewayConncetionObserver
import com.valrimex.flash.payment.mswipe.MSWisepadControllerResponseListenerObserver
import com.valrimex.flash.payment.mswipe.data.AppSharedPrefrences
import com.valrimex.flash.presenter.LoginPresenter
import com.valrimex.flash.presenter.presenter_view.LoginView
import com.valrimex.flash.type.UserRoles
import com.valrimex.flash.util.PermissionsActivity
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.notification
import com.mivanor.wisepad.sdk.MSWisepadController
import com.mukesh.OnOtpCompletionListener
import com.mukesh.OtpView
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), TextWatcher, View.OnClickListener, LoginView, OnOtpCompletionListener {


    // Snapshots taken by getValues; both stay null until the first button press, so updateUI and
    // enterOtp call getValues before dereferencing them.
    private var mobile: String? = null
    private var otp: String? = null
    // Set in initViews; every later use dereferences it with !!, so it must not be touched before
    // initViews has run.
    private var otpView: OtpView? = null

    // lateinit, so reading it before it is assigned throws UninitializedPropertyAccessException;
    // initDagger relies on it being set by the inject call before onAttachView.
    lateinit var presenter: LoginPresenter

    private val TAG = LoginActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // initDagger must come before any click can reach the presenter, and initViews must come
        // before the listeners it registers can fire.
        checkPermissions()
        initDagger()
        initViews()
        initMswipe()



    }

    // Mswipe
    private var msWisepadController: MSWisepadController? = null

    // Builds the shared controller from the gateway environment and network source saved in
    // AppSharedPrefrences, and creates the response listener that the btn_continue handler later
    // passes to authenticateMerchant.
    private fun initMswipe() {
        val gatewayConnectionListner = MSGatewayConncetionObserver()
        mMSWisepadControllerResponseListenerObserver = MSWisepadControllerResponseListenerObserver()

        msWisepadController = MSWisepadController.getSharedMSWisepadController(
                applicationContext,
                AppSharedPrefrences.getAppSharedPrefrencesInstace().getGatewayEnvironment(),
                AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource(),
                gatewayConnectionListner)
        // Sets the same saved network source on the controller class as well as passing it to the
        // factory call above.
        MSWisepadController.setNetworkSource(AppSharedPrefrences.getAppSharedPrefrencesInstace().getNetworkSource())
    }

    // Null until initMswipe runs; the delayed btn_continue callback passes whatever this holds
    // when it fires.
    private var mMSWisepadControllerResponseListenerObserver: MSWisepadControllerResponseListenerObserver? = null

    private fun initDagger() {
        DaggerActivityComponent.builder()
                .networkComponent((application as FlashApplication).networkComponent)
                .build()
                .inject(this)

        // Registers this activity as the LoginView, so presenter results arrive through onSuccess,
        // onSuccessOtp, onFailure and dispProgress.
        presenter.onAttachView(this, this)
    }

    private fun initViews() {

        Constant.getMswipeUserName()
        Constant.getVerifyMswipeTrax()

        btn_signin.setOnClickListener(this)
        btn_continue.setOnClickListener(this)
        txt_change_number.setOnClickListener(this)
        txt_resend_otp.setOnClickListener(this)

        otpView = findViewById(R.id.otp_view)
        otpView!!.setOtpCompletionListener(this)

        // Both fields feed the same onTextChanged, which checks both lengths no matter which field
        // changed.
        edit_mobile.addTextChangedListener(this)
        otpView!!.addTextChangedListener(this)
        // Runs here so PreferenceHelper is ready before the click handlers read or write its
        // fields.
        PreferenceHelper.init(this)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so notifications are only raised while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter(FIREBASE_MSG))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }


    override fun afterTextChanged(p0: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    // Typing the fourth OTP digit hides the keyboard; typing the tenth mobile digit hides it only
    // while the OTP field is still empty.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (otpView!!.text!!.length == 4) {
            hideKeyboard()
        } else if (edit_mobile.text.length == 10 && otpView!!.text!!.length == 0) {
            hideKeyboard()

        }
    }

    // With four OTP digits it submits them; otherwise a ten-digit number and an empty OTP start
    // numberLogin. A nine-digit number, or one to three OTP digits, sends nothing.
    private fun updateUI() {

        getValues()

        // Stored before the request so the resend button and setNumberView can read the number
        // later.
        PreferenceHelper.mobileNumber = mobile!!.toString()

        if (otp!!.length == 4) {
            presenter.otpEnter(mobile, otpView!!.text.toString())
        } else if (mobile!!.length == 10 && otp!!.length == 0) {
            presenter.numberLogin(mobile, false)
        }
    }

    // Handles btn_signin: four digits are submitted, an empty field shows a toast, and one to
    // three digits do nothing.
    private fun enterOtp() {

        getValues()

        PreferenceHelper.mobileNumber = mobile!!.toString()

        if (otp!!.length == 4) {
            presenter.otpEnter(mobile, otpView!!.text.toString())
        } else if (otp!!.length == 0) {
            Constant.showToast(this, "Please enter otp")


        }
    }

    // Profile fields are saved before the role check, so they are stored even when the user is
    // then rejected.
    override fun onSuccess(profile: Profile) {
        PreferenceHelper.token = profile.token.orEmpty()
        PreferenceHelper.userId = profile.userId.orEmpty()
        PreferenceHelper.username = profile.name.orEmpty()
        PreferenceHelper.tenant = profile.assignedAssetName.orEmpty()
        PreferenceHelper.enablePackaging = profile.enablePackaging
        PreferenceHelper.Asset_Id = profile.assignedAssetId.toString()
        PreferenceHelper.adhocPickupEnabled = profile.adhocPickupEnabled

        hideProgress()
        // Roles are matched exactly against the lower-cased enum name: SPRINTER becomes
        // "sprinter", and an entry such as "Sprinter" would not match.
        val roleList = profile.roles.orEmpty().asSequence()
        val role = UserRoles.SPRINTER.name.toLowerCase()


        if (roleList.contains(role)) {
            showMainActivity()
        } else {
            Constant.onMessage(this, "You are not authorized.")
        }

    }

    override fun onSuccessOtp() {
        // The OTP has been sent, so the OTP panel is shown in place of the number panel.
        setNumberView(true)
        hideProgress()
    }

    override fun onFailure(t: Throwable) {
        hideProgress()
        processError(t)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.txt_change_number -> {
                setNumberView(false)
            }
            R.id.txt_resend_otp -> {
                showProgress()
                // Resends to the stored number rather than the field; true is passed here, while
                // updateUI passes false for the first request.
                presenter.numberLogin(PreferenceHelper.mobileNumber, true)
            }
            R.id.btn_continue -> {
                // Merchant authentication is posted 200 ms later on this thread's looper, so the
                // login request in updateUI starts first. It runs on every press, whatever the
                // number's length.
                Handler().postDelayed({
                    msWisepadController?.authenticateMerchant(Constant.mSwipeUserName, Constant.mSwipePassword, mMSWisepadControllerResponseListenerObserver)
                }, 200)
                updateUI()
            }
            R.id.btn_signin -> enterOtp()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetachView()
    }


    // Reads the title from the "title" extra and the body from the "data" extra; both are null if
    // the extras are missing.
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "message received")
            val title = intent.getStringExtra("title")
            val body = intent.getStringExtra("data")

            Crashlytics.log("Notification title --- $title $body")
            notification(this@LoginActivity, title, body)
        }
    }

    private fun showMainActivity() {
        hideProgress()
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // finish removes the login screen, so Back from MainActivity does not return here.
        finish()
    }

    private fun checkPermissions() {
        // Runtime checks only apply from API 23; on older versions nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val recordAudio = checkSelfPermission(permission.RECORD_AUDIO)
            val readPhoneState = checkSelfPermission(permission.READ_PHONE_STATE)
            val readExternalStorage = checkSelfPermission(permission.READ_EXTERNAL_STORAGE)
            val writeExternalStorage = checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE)
            val accessCoarseLocation = checkSelfPermission(permission.ACCESS_COARSE_LOCATION)

            // Ask for all permissions if any of them is missing.
            if (recordAudio != PackageManager.PERMISSION_GRANTED || readPhoneState != PackageManager.PERMISSION_GRANTED
                    || readExternalStorage != PackageManager.PERMISSION_GRANTED || writeExternalStorage != PackageManager.PERMISSION_GRANTED
                    || accessCoarseLocation != PackageManager.PERMISSION_GRANTED) {
                // If any one of the five permissions is missing, the whole set is handed to
                // PermissionsActivity.
                requestPermissions()
                return
            }
        }
    }

    private fun requestPermissions() {
        val intent = Intent(this@LoginActivity, PermissionsActivity::class.java)
        startActivityForResult(intent, CAMERA_REQ)
    }

    override fun onConnectivityListner(isConnected: Boolean) {
        showSnackBar(isConnected, layout)
    }


    // Only logs the code; verification waits until btn_signin is pressed.
    override fun onOtpCompleted(otp: String) {
        Log.d(TAG, otp)
    }

    // true hides the number panel and shows the OTP panel with the stored number; false clears
    // both fields and goes back to number entry.
    override fun setNumberView(showOtp: Boolean) {
        if (showOtp) {
            inc_enter_number.visibility = View.GONE
            inc_set_otp.visibility = View.VISIBLE
            txt_display_number.text = getString(R.string.enter_the_otp_sent_to) + " " + PreferenceHelper.mobileNumber
        } else {
            otpView!!.text!!.clear()
            edit_mobile.text.clear()
            inc_enter_number.visibility = View.VISIBLE
            inc_set_otp.visibility = View.GONE
        }
    }

    private fun getValues() {
        mobile = edit_mobile.text.toString()
        otp = otpView!!.text.toString()
    }

    override fun dispProgress() {
        showProgress()
    }

}
