package com.valrimex.flash.constants

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.valrimex.flash.R

object Constant {

    @JvmField var deviceId: String = ""
    @JvmField var model: String = ""
    @JvmField var lastRequestTime: Long = 0

    // mSwipe merchant and transaction-check credentials, loaded from the settings of the run
    @JvmField var mSwipeUserName: String = ""
    @JvmField var mSwipePassword: String = ""
    @JvmField var mSwipeClientCode: String = ""
    @JvmField var mSwipeTraxUserName: String = ""
    @JvmField var mSwipeTraxPassword: String = ""

    enum class CUSTOM_DLG_TYPE { CUSTOM_DLG_TYPE_RETURN_DLG_INFO, CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION }

    @JvmStatic
    fun getMswipeUserName() {
        mSwipeUserName = System.getProperty("flash.mswipe.user", "")
        mSwipePassword = System.getProperty("flash.mswipe.password", "")
    }

    @JvmStatic
    fun getVerifyMswipeTrax() {
        mSwipeClientCode = System.getProperty("flash.mswipe.clientCode", "")
        mSwipeTraxUserName = System.getProperty("flash.mswipe.traxUser", "")
        mSwipeTraxPassword = System.getProperty("flash.mswipe.traxPassword", "")
    }

    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun onMessage(context: Context, message: String) {
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).create().show()
    }

    @JvmStatic
    fun showDialog(context: Context, title: String, message: String, type: CUSTOM_DLG_TYPE): Dialog =
        showDialog(context, title, message, type, context.getString(R.string.ok), "")

    @JvmStatic
    fun showDialog(context: Context, title: String, message: String, type: CUSTOM_DLG_TYPE, yes: String, no: String): Dialog {
        val dialog = dialog(context, R.layout.customdlg, title, message)
        dialog.findViewById<Button>(R.id.customdlg_BTN_yes).text = yes
        dialog.findViewById<Button>(R.id.customdlg_BTN_no).apply {
            text = no
            visibility = if (type == CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO) View.GONE else View.VISIBLE
            setOnClickListener { dialog.dismiss() }
        }
        return dialog
    }

    @JvmStatic
    fun showDialogPin(context: Context, title: String, message: String, ok: String, cancel: String, extra: String): Dialog {
        val dialog = dialog(context, R.layout.custompindlg, title, message)
        dialog.findViewById<Button>(R.id.custompindlg_BTN_accept).text = ok
        dialog.findViewById<Button>(R.id.custompindlg_BTN_bypass).text = cancel
        return dialog
    }

    private fun dialog(context: Context, layout: Int, title: String, message: String) = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout)
        setCancelable(false)
        findViewById<TextView>(R.id.customdlg_TXT_title).text = title
        findViewById<TextView>(R.id.customdlg_TXT_message).text = message
    }
}
