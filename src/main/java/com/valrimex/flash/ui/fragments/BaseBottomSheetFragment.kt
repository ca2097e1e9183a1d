/*
 * Gives bottom-sheet dialogs a shared, non-cancelable progress dialog and a common way to turn
 * failures into an alert. onCreate builds the progress dialog once, and showProgress and
 * hideProgress then toggle it. processError sorts a Throwable into a server, timeout, network or
 * generic message and sends the text through error, which subclasses may override, and by default
 * on to an alert dialog.
 */
package com.valrimex.flash.ui.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog

import com.valrimex.flash.R
import com.valrimex.flash.util.httpErrorMessage
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.IOException
import java.net.SocketTimeoutException

import org.jetbrains.anko.indeterminateProgressDialog

import retrofit2.adapter.rxjava.HttpException

/**
 * This is base bottomfragment class for initialize common methods like showProgress.
 */
abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Stays null if there was no activity during onCreate, in which case showing and hiding
     * progress do nothing.
     */
    private var progressDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initProgress()
    }

    private fun initProgress() {
        // The dialog is made non-cancelable, so only hideProgress can close it, and is dismissed
        // right away so it starts hidden until showProgress.
        progressDialog = activity?.indeterminateProgressDialog(resources.getString(R.string.please_wait))
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
        progressDialog?.dismiss()
    }

    protected fun showProgress() {
        // The keyboard is closed first so it does not sit over the progress dialog.
        hideKeyboard()
        progressDialog?.show()
    }

    protected fun hideProgress() {
        // Dismisses only a dialog that is showing, so calling this with no progress visible does
        // nothing.
        if (progressDialog?.isShowing == true)
            progressDialog?.dismiss()
    }

    protected fun hideKeyboard() {
        val activity = activity ?: return
        // Returns quietly when the fragment is detached or no view has focus, since the focused
        // view's window token is needed.
        val currentFocus = activity.currentFocus ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            currentFocus.windowToken,
            0
        )
    }

    protected fun processError(e: Throwable?) {
        // SocketTimeoutException is a subclass of IOException, so its branch must come first or
        // timeouts would show the generic network message. A null error, or one with no message,
        // falls back to the unable-to-process text.
        when (e) {
            is HttpException -> {
                handleHttpError(e)
            }
            is SocketTimeoutException -> {
                error(getString(R.string.request_timeout))
            }
            is IOException -> {
                error(getString(R.string.network_error))
            }
            else -> {
                error(e?.message ?: getString(R.string.unable_to_process))
            }
        }
    }

    /**
     * This method handles error from server and show error dialog with proper the localized message
     */
    private fun handleHttpError(e: Throwable) {
        // httpErrorMessage may return null, in which case the generic unable-to-process text is
        // shown.
        val message = httpErrorMessage(e)
        error(message ?: getString(R.string.unable_to_process))
    }

    /**
     * Subclasses can override this to present messages another way; the base version shows an
     * alert.
     */
    protected open fun error(message: String, length: Int = 0) {
        errorMessage(message)
    }

    private fun errorMessage(message: String) {
        // Nothing is shown when the fragment has no activity; the OK button has no listener and
        // only closes the dialog.
        activity?.let {
            val alertDialog = AlertDialog.Builder(it)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create()
            alertDialog.show()
        }
    }
}
