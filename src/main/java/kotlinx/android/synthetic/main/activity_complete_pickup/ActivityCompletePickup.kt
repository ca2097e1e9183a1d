// view properties of layout activity_complete_pickup, as kotlin-android-extensions generates them
package kotlinx.android.synthetic.main.activity_complete_pickup

import android.app.Activity
import android.widget.Button
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.valrimex.flash.R

val Activity.layout: View get() = findViewById(R.id.layout)
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.tvOrderId: TextView get() = findViewById(R.id.tvOrderId)
val Activity.ivShipmentOrder: View get() = findViewById(R.id.ivShipmentOrder)
val Activity.makeCallView: View get() = findViewById(R.id.makeCallView)
val Activity.address_layout: View get() = findViewById(R.id.address_layout)
val Activity.label_deliver_to: TextView get() = findViewById(R.id.label_deliver_to)
val Activity.txt_deliver_to: TextView get() = findViewById(R.id.txt_deliver_to)
val Activity.txt_customer_name: TextView get() = findViewById(R.id.txt_customer_name)
val Activity.txt_address: TextView get() = findViewById(R.id.txt_address)
val Activity.img_call_customer: View get() = findViewById(R.id.img_call_customer)
val Activity.txt_pickup_details: TextView get() = findViewById(R.id.txt_pickup_details)
val Activity.items_picked_from_customer: TextView get() = findViewById(R.id.items_picked_from_customer)
val Activity.item_count: TextView get() = findViewById(R.id.item_count)
val Activity.tv_view_details: View get() = findViewById(R.id.tv_view_details)
val Activity.include2: View get() = findViewById(R.id.include2)
val Activity.scan_content: View get() = findViewById(R.id.scan_content)
val Activity.scan_content_camera: View get() = findViewById(R.id.scan_content_camera)
val Activity.zxing_scanner_view: DecoratedBarcodeView get() = findViewById(R.id.zxing_scanner_view)
val Activity.img_flashlight_on: ImageView get() = findViewById(R.id.img_flashlight_on)
val Activity.img_flashlight_off: ImageView get() = findViewById(R.id.img_flashlight_off)
val Activity.package_id_layout: View get() = findViewById(R.id.package_id_layout)
val Activity.tvpackageId: TextView get() = findViewById(R.id.tvpackageId)
val Activity.delete_icon: ImageView get() = findViewById(R.id.delete_icon)
val Activity.cashCollect: View get() = findViewById(R.id.cashCollect)
val Activity.tvAmountToBeCollected: TextView get() = findViewById(R.id.tvAmountToBeCollected)
val Activity.payment_type: TextView get() = findViewById(R.id.payment_type)
val Activity.check_status_at_comp: View get() = findViewById(R.id.check_status_at_comp)
val Activity.btn_payment: Button get() = findViewById(R.id.btn_payment)
