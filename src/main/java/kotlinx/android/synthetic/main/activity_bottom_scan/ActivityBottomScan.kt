// view properties of layout activity_bottom_scan, as kotlin-android-extensions generates them
package kotlinx.android.synthetic.main.activity_bottom_scan

import android.app.Activity
import android.widget.Button
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import android.view.View
import com.valrimex.flash.R

val Activity.close: View get() = findViewById(R.id.close)
val Activity.scan_label: TextView get() = findViewById(R.id.scan_label)
val Activity.scan_content: View get() = findViewById(R.id.scan_content)
val Activity.scan_content_camera: View get() = findViewById(R.id.scan_content_camera)
val Activity.zxing_scanner_view: DecoratedBarcodeView get() = findViewById(R.id.zxing_scanner_view)
val Activity.img_flashlight_on: ImageView get() = findViewById(R.id.img_flashlight_on)
val Activity.img_flashlight_off: ImageView get() = findViewById(R.id.img_flashlight_off)
val Activity.status_panel: View get() = findViewById(R.id.status_panel)
val Activity.status_ok: View get() = findViewById(R.id.status_ok)
val Activity.status_error: View get() = findViewById(R.id.status_error)
val Activity.status_text: TextView get() = findViewById(R.id.status_text)
val Activity.ll_accept: View get() = findViewById(R.id.ll_accept)
val Activity.iv_accept: ImageView get() = findViewById(R.id.iv_accept)
val Activity.tv_accept: TextView get() = findViewById(R.id.tv_accept)
val Activity.rv_batch: RecyclerView get() = findViewById(R.id.rv_batch)
val Activity.btn_payment: Button get() = findViewById(R.id.btn_payment)
