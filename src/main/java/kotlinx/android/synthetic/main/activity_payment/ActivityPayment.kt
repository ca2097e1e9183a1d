// view properties of layout activity_payment, as kotlin-android-extensions generates them
package kotlinx.android.synthetic.main.activity_payment

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.view.View
import com.valrimex.flash.R

val Activity.layout: View get() = findViewById(R.id.layout)
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.tvViewText: TextView get() = findViewById(R.id.tvViewText)
val Activity.tvOrderId: TextView get() = findViewById(R.id.tvOrderId)
val Activity.tvAmountToBeCollected: TextView get() = findViewById(R.id.tvAmountToBeCollected)
val Activity.rgPaymentOptions: RadioGroup get() = findViewById(R.id.rgPaymentOptions)
val Activity.rbPayViaCash: RadioButton get() = findViewById(R.id.rbPayViaCash)
val Activity.rbPayViaCheque: RadioButton get() = findViewById(R.id.rbPayViaCheque)
val Activity.rbPayViaCreditDebit: RadioButton get() = findViewById(R.id.rbPayViaCreditDebit)
val Activity.rbPayViaUpi: RadioButton get() = findViewById(R.id.rbPayViaUpi)
val Activity.rgPaymentCardOptions: RadioGroup get() = findViewById(R.id.rgPaymentCardOptions)
val Activity.rbMswipe: RadioButton get() = findViewById(R.id.rbMswipe)
val Activity.rbMosambee: RadioButton get() = findViewById(R.id.rbMosambee)
val Activity.payByCash: Button get() = findViewById(R.id.payByCash)
val Activity.payByCheque: Button get() = findViewById(R.id.payByCheque)
val Activity.payByCredit: Button get() = findViewById(R.id.payByCredit)
val Activity.payByUpi: Button get() = findViewById(R.id.payByUpi)
val Activity.inl_payment_link: View get() = findViewById(R.id.inl_payment_link)
val Activity.txSendPaymentLink: TextView get() = findViewById(R.id.txSendPaymentLink)
val Activity.txStatusSuccess: View get() = findViewById(R.id.txStatusSuccess)
val Activity.txStatusFail: View get() = findViewById(R.id.txStatusFail)
val Activity.tvResend: TextView get() = findViewById(R.id.tvResend)
val Activity.btn_payment_status_link: Button get() = findViewById(R.id.btn_payment_status_link)
val Activity.btn_payment_status: Button get() = findViewById(R.id.btn_payment_status)
val Activity.countDownTimer: TextView get() = findViewById(R.id.countDownTimer)
val Activity.txt_wait: View get() = findViewById(R.id.txt_wait)
