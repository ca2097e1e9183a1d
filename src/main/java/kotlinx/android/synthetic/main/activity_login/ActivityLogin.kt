// view properties of layout activity_login, as kotlin-android-extensions generates them
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.view.View
import com.valrimex.flash.R

val Activity.layout: View get() = findViewById(R.id.layout)
val Activity.inc_enter_number: View get() = findViewById(R.id.inc_enter_number)
val Activity.edit_mobile: EditText get() = findViewById(R.id.edit_mobile)
val Activity.btn_continue: Button get() = findViewById(R.id.btn_continue)
val Activity.inc_set_otp: View get() = findViewById(R.id.inc_set_otp)
val Activity.txt_display_number: TextView get() = findViewById(R.id.txt_display_number)
val Activity.otp_view: com.mukesh.OtpView get() = findViewById(R.id.otp_view)
val Activity.btn_signin: Button get() = findViewById(R.id.btn_signin)
val Activity.txt_resend_otp: TextView get() = findViewById(R.id.txt_resend_otp)
val Activity.txt_change_number: TextView get() = findViewById(R.id.txt_change_number)
