/*
 * Screen for choosing a cash, cheque or bag pickup, reading an amount or bag count and opening
 * CompleteAdhocPickupActivity with it. onCreate sets the layout, injects the presenter, attaches
 * this view and hands the presenter the launching intent. The presenter reports back through
 * setCustomerDetails or onFailure. A radio group switches which of three panels is visible. The
 * panels share the same child ids, so every lookup goes through its panel first. The presenter's
 * taskId is read when the next screen starts, and the presenter is detached in onDestroy.
 */
package com.valrimex.flash.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.text.InputFilter

import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.presenter.PickupOptionsPresenter
import com.valrimex.flash.presenter.presenter_view.PickupOptionsView
import com.valrimex.flash.type.PickupOptionType

import javax.inject.Inject

class PickupOptionsActivity : BaseActivity(), View.OnClickListener, PickupOptionsView {

    /**
     * Filled by initDagger, so it must not be used before onCreate reaches that call.
     */
    @Inject
    lateinit var pickupPresenter: PickupOptionsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pickup_options)

        // setContentView runs first, so the views that presenter callbacks such as
        // setCustomerDetails write to already exist.
        initDagger()
        initViews()
    }

    private fun initDagger() {
        DaggerActivityComponent
            .builder()
            .networkComponent((application as FlashApplication).networkComponent)
            .build()
            .inject(this)


        // The view is attached before the intent is passed on, so anything sendIntent reports has
        // a view to reach.
        pickupPresenter.onAttachView(this, this)
        pickupPresenter.sendIntent(intent)
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.pickup_options)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlHelp).setOnClickListener(this)

        // Each panel contains an etAmount and a btn_cash_payment. Searching inside collectCash
        // picks this panel's pair rather than another panel's.
        findViewById<View>(R.id.collectCash).findViewById<Button>(R.id.btn_cash_payment)
            .setOnClickListener {
                if (findViewById<View>(R.id.collectCash)
                        .findViewById<EditText>(R.id.etAmount).text.toString().toDoubleOrNull() != null
                ) {
                    startCompleteActivty(
                        PickupOptionType.CASH.name,
                        findViewById<View>(R.id.collectCash)
                            .findViewById<EditText>(R.id.etAmount)
                            .text.toString().toDouble()
                    )
                } else {
                    processError(Throwable("Please enter Amount"))
                }
            }
        findViewById<View>(R.id.collectCheque).findViewById<Button>(R.id.btn_cash_payment)
            .setOnClickListener {
                if (findViewById<View>(R.id.collectCheque)
                        .findViewById<EditText>(R.id.etAmount).text.toString().toDoubleOrNull() != null
                ) {
                    startCompleteActivty(
                        PickupOptionType.CHEQUE.name,
                        findViewById<View>(R.id.collectCheque)
                            .findViewById<EditText>(R.id.etAmount)
                            .text.toString().toDouble()
                    )
                } else {
                    processError(Throwable("Please enter Amount"))
                }
            }
        // The bag panel reuses the amount layout. It gets a different hint and button label, and
        // input is capped at two characters, for example "99".
        findViewById<View>(R.id.collectBags).findViewById<EditText>(R.id.etAmount).hint =
            getString(R.string.enter_bags)
        findViewById<View>(R.id.collectBags).findViewById<Button>(R.id.btn_cash_payment).text =
            getString(R.string.submit)
        findViewById<View>(R.id.collectBags).findViewById<EditText>(R.id.etAmount)
            .filters = arrayOf(InputFilter.LengthFilter(2))
        findViewById<View>(R.id.collectBags).findViewById<Button>(R.id.btn_cash_payment)
            .setOnClickListener {
                // Bags need a whole number: "3" passes, but "3.5" gives null from toIntOrNull and
                // shows the quantity error.
                if (findViewById<View>(R.id.collectBags)
                        .findViewById<EditText>(R.id.etAmount).text.toString().toIntOrNull() != null
                ) {
                    // The named argument skips amount, so it keeps its default of 0.0.
                    startCompleteActivty(
                        PickupOptionType.BAG.name,
                        quantity = findViewById<View>(R.id.collectBags)
                            .findViewById<EditText>(R.id.etAmount)
                            .text.toString().toInt()
                    )
                } else {
                    processError(Throwable("Please enter Quantity"))
                }
            }

        // Only the three listed ids change visibility; any other checked id leaves the panels as
        // they were.
        findViewById<RadioGroup>(R.id.rgPickupOptions).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbPickupCash -> {
                    findViewById<View>(R.id.collectCash).visibility = View.VISIBLE
                    findViewById<View>(R.id.collectCheque).visibility = View.GONE
                    findViewById<View>(R.id.collectBags).visibility = View.GONE
                }
                R.id.rbPickupBags -> {
                    findViewById<View>(R.id.collectCash).visibility = View.GONE
                    findViewById<View>(R.id.collectCheque).visibility = View.GONE
                    findViewById<View>(R.id.collectBags).visibility = View.VISIBLE
                }
                R.id.rbPickupCheque -> {
                    findViewById<View>(R.id.collectCash).visibility = View.GONE
                    findViewById<View>(R.id.collectCheque).visibility = View.VISIBLE
                    findViewById<View>(R.id.collectBags).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Called by the presenter through PickupOptionsView to fill in the customer's name and
     * address.
     */
    override fun setCustomerDetails(name: String, address: String) {
        findViewById<TextView>(R.id.tvName).text = name
        findViewById<TextView>(R.id.tvTaskAddress).text = address
    }

    override fun onClick(v: View?) {
        // The !! throws if a click ever arrives with a null view.
        when (v!!.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.rlHelp -> {
                showPopupMenu(v)
            }
        }
    }

    /**
     * Presenter failures go to the shared error handling in processError.
     */
    override fun onFailure(t: Throwable?) {
        processError(t)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops the presenter from holding on to a view that is being destroyed.
        pickupPresenter.onDetachView()
    }

    private fun showPopupMenu(v: View) {

        // The popup is anchored to the help view. Every menu item gets the same placeholder toast.
        val popup = PopupMenu(this, v)
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu())

        //displaying the popup
        popup.show()
        popup.setOnMenuItemClickListener {
            Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show()

            // Returning true marks the click as handled.
            true
        }
    }

    /**
     * All four extras are always sent. Cash and cheque send quantity 0, and bags send amount 0.0,
     * because of the defaults.
     */
    private fun startCompleteActivty(option: String, amount: Double = 0.0, quantity: Int = 0) {
        startActivity(
            Intent(this, CompleteAdhocPickupActivity::class.java)
                .putExtra("taskId", pickupPresenter.taskId)
                .putExtra("option", option)
                .putExtra("amount", amount)
                .putExtra("quantity", quantity)
        )
    }
}
