// view properties of layout activity_pickup, as kotlin-android-extensions generates them
package kotlinx.android.synthetic.main.activity_pickup

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import android.view.View
import com.valrimex.flash.R

val Activity.layout: View get() = findViewById(R.id.layout)
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.txt_reference_id: TextView get() = findViewById(R.id.txt_reference_id)
val Activity.txt_order_items: TextView get() = findViewById(R.id.txt_order_items)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.txt_non_return_order_items: TextView get() = findViewById(R.id.txt_non_return_order_items)
val Activity.rv_non_return: RecyclerView get() = findViewById(R.id.rv_non_return)
val Activity.btn_scan: Button get() = findViewById(R.id.btn_scan)
val Activity.btn_payment: Button get() = findViewById(R.id.btn_payment)
