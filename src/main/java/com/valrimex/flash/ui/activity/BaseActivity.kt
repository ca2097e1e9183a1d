/*
 * Provides shared behaviour for the app's activities. On creation it builds a non-cancelable
 * loading dialog, injects the API interactor through a Dagger component, registers a
 * high-importance notification channel, prepares a Google sign-in client and initialises
 * PreferenceHelper. A connectivity receiver is created in onCreate, registered in onStart and
 * unregistered in onStop, so it listens only while the activity is visible. Network failures go
 * through processError, which maps exception types to messages, turns 401 or 403 into a forced
 * logout and sends expired-version messages to a store prompt. Logging out, through the API or
 * after a rejected session, clears local data and restarts at the login screen.
 */
package com.valrimex.flash.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.data.Credentials
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.di.interactor.FlashApiInteractor
import com.valrimex.flash.listeners.InternetReceiver
import com.valrimex.flash.models.TaskItem
import com.valrimex.flash.util.CHANNEL_ID
import com.valrimex.flash.util.PreferenceHelper
import com.valrimex.flash.util.clearDatabase
import com.valrimex.flash.util.httpErrorMessage
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.snackbar.Snackbar
import org.jetbrains.anko.indeterminateProgressDialog
import retrofit2.adapter.rxjava.HttpException
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.io.IOException
import java.io.Serializable
import java.net.SocketTimeoutException

abstract class BaseActivity : AppCompatActivity(), InternetReceiver.ConnectivityListener {

    private val red by lazy {
        ContextCompat.getColor(this, R.color.red)
    }
    /**
     * Built once in initProgress and reused by showProgress and hideProgress; the safe calls
     * tolerate it being null before onCreate has run.
     */
    private var dialog: Dialog? = null
    private lateinit var mConnectivityReceiver: InternetReceiver
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    /**
     * Set by the Dagger inject call in init, so reading it before onCreate, as logUserOut would,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var interactor: FlashApiInteractor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initProgress()
        init()
        createNotificationChannel()

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        // Must exist before onStart registers it; onCreate always runs first, so the lateinit is
        // set by then.
        mConnectivityReceiver = InternetReceiver(this)

        PreferenceHelper.init(this)
    }

    private fun initProgress() {
        // The dialog is dismissed straight away so it stays hidden until showProgress, and both
        // cancel flags keep the user from closing it while a request is running.
        dialog = indeterminateProgressDialog(resources.getString(R.string.loading_msg)).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            dismiss()
        }
    }

    private fun init() {
        DaggerActivityComponent
            .builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(mConnectivityReceiver)
    }

    protected fun showProgress() {
        hideKeyboard()
        // Showing a dialog on an activity that is finishing can fail for lack of a valid window,
        // so it is skipped then.
        if (!isFinishing)
            dialog?.show()
    }

    protected fun hideProgress() {
        dialog?.apply {
            if (isShowing)
                dismiss()
        }
    }

    protected fun hideKeyboard() {
        currentFocus?.apply {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * SocketTimeoutException is a subclass of IOException, so it must be tested first to get the
     * timeout text; a null e falls through to the generic message.
     */
    protected fun processError(e: Throwable?) {
        when (e) {
            is HttpException -> handleHttpError(e)
            is SocketTimeoutException -> error(getString(R.string.request_timeout))
            is IOException -> error(getString(R.string.network_error))
            else -> error(e?.message ?: getString(R.string.error_something_wrong))
        }
    }

    private fun handleHttpError(e: Throwable) {
        // Compares the extracted text with "401" and "403". For example, a result of "403" shows
        // the login prompt, and OK clears data locally without calling the logout API. A null
        // result becomes the generic message.
        when (val errText = httpErrorMessage(e) ?: getString(R.string.error_something_wrong)) {
            "401", "403" -> AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.pleaseLogin))
                .setPositiveButton(R.string.ok) { _, _ ->
                    onSuccessLogout()
                }.create().show()
            else -> error(errText)
        }
    }

    /**
     * Matched by substring, so any message containing the phrase gets a dialog with an Update
     * button instead of a plain OK; subclasses may override this to handle errors themselves.
     */
    protected open fun error(message: String, reqType: Int = 0) {
        when {
            message.contains("Version got expired") -> versionUpdate(message)
            else -> errorMessage(message)
        }
    }

    private fun errorMessage(msg: String) {
        AlertDialog.Builder(this)
            .setMessage(msg)
            .setPositiveButton(R.string.ok, null)
            .create().show()
    }

    private fun versionUpdate(msg: String) {
        AlertDialog.Builder(this)
            .setMessage(msg)
            .setPositiveButton(R.string.update) { _, _ ->
                openGooglePlay()
            }
            .create().show()

    }

    private fun openGooglePlay() {
        val market = Uri.parse("https://play.google.com/store/apps/details?id=com.valrimex.flash")
        val goMarket = Intent(Intent.ACTION_VIEW, market)
        // Limiting the intent to the Play Store package makes resolveActivity return null when
        // that app is absent, and a plain error dialog is shown instead.
        goMarket.setPackage("com.android.vending")

        when (goMarket.resolveActivity(packageManager)) {
            null -> errorMessage("Play store not found.")
            else -> startActivity(goMarket)
        }
    }

    protected fun beep() {
        try {
            // Volume 100 is ToneGenerator's maximum and the tone lasts 1000 ms. Creating the
            // generator can throw on some devices, and the catch keeps a failed beep from reaching
            // the caller.
            val toneG = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
            toneG.startTone(ToneGenerator.TONE_PROP_BEEP, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With a null item the shipmentId and deliveryType extras are null, while tripId always comes
     * from PreferenceHelper.
     */
    fun <T> showActivity(context: Context, item: TaskItem?, activity: Class<T>) {
        val intent = Intent(context, activity)
        intent.putExtra("taskItem", item as Serializable?)
        intent.putExtra("shipmentId", item?.shipmentId)
        intent.putExtra("deliveryType", item?.type)
        intent.putExtra("tripId", PreferenceHelper.tripId)
        startActivity(intent)
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val descriptionText = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
                enableVibration(true)
            }

            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onStart() {
        super.onStart()
        registerReceiver(mConnectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Empty by default; subclasses override it to react to changes, for instance by calling
     * showSnackBar.
     */
    override fun onConnectivityListner(isConnected: Boolean) {}

    /**
     * Progress is hidden first so the dialog does not outlive the activity that is about to be
     * finished.
     */
    private fun onSuccessLogout() {
        hideProgress()
        clearDatabase()
        openLoginActivity()
    }

    private fun openLoginActivity() {
        // The stored token is cleared before the login screen opens. finishAffinity closes this
        // activity and those below it in the task, so Back cannot return to them.
        PreferenceHelper.token = ""
        startActivity(Intent(this, LoginActivity::class.java))
        finishAffinity()
    }

    @SuppressLint("CheckResult")
    fun logUserOut() {
        // The request runs on an IO thread and delivers on the main thread. Both outcomes hide the
        // progress dialog, but only success clears local data, so a failed request leaves the user
        // signed in.
        showProgress()
        val compositeSubscription = CompositeSubscription()
        compositeSubscription.add(
            interactor.logout(Credentials(PreferenceHelper.token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccessLogout()
                }, {
                    hideProgress()
                })
        )
    }

    fun showSnackBar(isConnected: Boolean, snackContainer: View) {
        if (!isConnected) {
            // 5000 is the display time in milliseconds; when connected, no snackbar is shown.
            Snackbar.make(snackContainer, R.string.no_internet, 5000).apply {
                view.setBackgroundColor(Color.RED)
                show()
            }
        }
    }
}
