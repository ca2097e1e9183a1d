package com.valrimex.flash.util

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationCompat
import co.uk.rushorm.core.RushCore
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.valrimex.flash.R
import com.valrimex.flash.data.Error
import com.valrimex.flash.ui.activity.MainActivity
import retrofit2.adapter.rxjava.HttpException
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale

const val CHANNEL_ID = "flash_channel"

val gson = Gson()

// seconds the scan status stays on screen
var success_time = 2
var failure_time = 4

fun saveAppEvents(context: Context, eventType: String, param1: String? = null, param2: String? = null, additionalDetail: String? = null) {
    Crashlytics.log(listOfNotNull(eventType, param1, param2, additionalDetail).joinToString(" | "))
}

fun clearDatabase() {
    RushCore.getInstance().clearDatabase()
}

fun clearPreferenceHelper() {
    PreferenceHelper.payment_retry_count = 0
    PreferenceHelper.upi_retry_count = 0
    PreferenceHelper.tripId = 0
}

fun String.getTimeString(): String = try {
    SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(this)!!)
} catch (e: Exception) {
    this
}

fun notification(context: Context, title: String?, body: String?) {
    val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    val pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(body)
        .setAutoCancel(true).setContentIntent(pending).build()
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .notify(System.currentTimeMillis().toInt(), notification)
}

// colours the part of the text after splitAt
fun TextView.setColor(text: String, splitAt: String, color: Int) {
    val span = SpannableString(text)
    val start = text.indexOf(splitAt)
    if (start >= 0) span.setSpan(ForegroundColorSpan(color), start + 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    setText(span)
}

fun isNetworkAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

fun roundOff(value: Double): Double = BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toDouble()

@JvmName("roundOffDouble")
fun Double.roundOff(): Double = roundOff(this)

// "401"/"403" for those codes, else the message of the error body
fun httpErrorMessage(e: Throwable): String? {
    val response = (e as? HttpException)?.response() ?: return e.message
    if (response.code() == 401 || response.code() == 403) return response.code().toString()
    return try {
        gson.fromJson(response.errorBody()?.string(), Error::class.java)?.message ?: e.message
    } catch (ex: Exception) {
        e.message
    }
}

fun deleteSignatureFile(context: Context, albumName: String) {
    File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName).listFiles()?.forEach { it.delete() }
}

fun formatNumbersAsCode(number: String): String = number.chunked(5).joinToString(" ")

fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
    val span = SpannableString(text)
    for (link in links) {
        val start = text.toString().indexOf(link.first)
        if (start < 0) continue
        span.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) = link.second.onClick(view)
        }, start, start + link.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    movementMethod = LinkMovementMethod.getInstance()
    setText(span, TextView.BufferType.SPANNABLE)
}

fun String?.getDateForPayout(): String = getDateString(this)

fun getDateString(date: String?): String = try {
    SimpleDateFormat("dd MMM", Locale.ENGLISH).format(SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date!!)!!)
} catch (e: Exception) {
    date ?: ""
}
