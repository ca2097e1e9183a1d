// view properties of layout activity_upi_qr, as kotlin-android-extensions generates them
package kotlinx.android.synthetic.main.activity_upi_qr

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.valrimex.flash.R

val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.tvName: TextView get() = findViewById(R.id.tvName)
val Activity.tvOrderId: TextView get() = findViewById(R.id.tvOrderId)
val Activity.tvAmountToBeCollected: TextView get() = findViewById(R.id.tvAmountToBeCollected)
val Activity.ivGenerateQrCode: ImageView get() = findViewById(R.id.ivGenerateQrCode)
val Activity.tvRegenerateQr: TextView get() = findViewById(R.id.tvRegenerateQr)
val Activity.btn_payment_status: Button get() = findViewById(R.id.btn_payment_status)
val Activity.countDownTimer: TextView get() = findViewById(R.id.countDownTimer)
val Activity.txt_wait: View get() = findViewById(R.id.txt_wait)
