/*
 * Shows the user's profile screen and routes its taps to other screens or actions. onCreate
 * injects the presenter, attaches this activity as its UserView, wires the click listeners and
 * asks the presenter for the user's details while a progress indicator shows. The presenter
 * answers through onSuccess or onFailure, and both hide the progress again. The presenter is
 * detached in onDestroy.
 */
package com.valrimex.flash.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.valrimex.flash.FlashApplication
import com.valrimex.flash.R
import com.valrimex.flash.constants.Constant
import com.valrimex.flash.di.component.DaggerActivityComponent
import com.valrimex.flash.models.UserProfile
import com.valrimex.flash.presenter.UserProfilePresenter
import com.valrimex.flash.presenter.presenter_view.UserView

import javax.inject.Inject

class UserProfileActivity : BaseActivity(), View.OnClickListener, UserView {

    /**
     * Set by initDagger; because the property is lateinit, any read before injection throws.
     */
    @Inject
    lateinit var userProfilePresenter: UserProfilePresenter

    override fun onConnectivityListner(state: Boolean) {

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // initDagger must run before initViews, because initViews calls the presenter to load the
        // user's details.
        initDagger()
        initViews()
        val txtVersion = findViewById<View>(R.id.version) as TextView
        txtVersion.text = "Version 1.6.2"
    }

    private fun initViews() {
        val toolbarTitle = findViewById<View>(R.id.toolbar_title) as TextView
        toolbarTitle.text = getString(R.string.profile)
        findViewById<View>(R.id.lay_myEarnings).setOnClickListener(this)
        findViewById<View>(R.id.iVProfileHome).setOnClickListener(this)
        findViewById<View>(R.id.lay_feedback).setOnClickListener(this)
        findViewById<View>(R.id.logout).setOnClickListener(this)
        // The progress stays visible until onSuccess or onFailure hides it.
        showProgress()
        userProfilePresenter.getUserDetails()
    }

    private fun initDagger() {
        DaggerActivityComponent.builder()
                .networkComponent((application as FlashApplication).networkComponent)
                .build().inject(this)
        // Attaching before getUserDetails is called gives the presenter a view to report its
        // result to.
        userProfilePresenter.onAttachView(this, this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.lay_myEarnings -> showEarningActivity()
            R.id.logout -> {
                showProgress()
                logUserOut()
            }
            R.id.lay_feedback -> Constant.showToast(this, "Coming soon")
            R.id.iVProfileHome -> finish()
        }
    }

    private fun showEarningActivity() {
        val intent = Intent(this@UserProfileActivity, EarningActivity::class.java)
        startActivity(intent)
    }


    override fun onSuccess(userProfile: UserProfile) {
        hideProgress()
        // The profile is saved before the views are filled from it.
        userProfile.save()
        setViews(userProfile)
    }

    override fun onFailure(t: Throwable?) {
        hideProgress()
        // A null throwable only hides the progress and skips error handling.
        t?.let {
            processError(it)
        }
    }


    private fun setViews(userProfile: UserProfile) {
        val textViewShortName = findViewById<View>(R.id.txt_name) as TextView
        // The range 0..0 keeps just the first character for the initial badge, so "Asha" gives
        // "A"; a null name leaves the text null.
        val name: String? = userProfile.name?.substring((0..0))
        textViewShortName.text = name
        val txtUserName = findViewById<View>(R.id.txtUserName) as TextView
        txtUserName.text = userProfile.name
        val txtMobileNo = findViewById<View>(R.id.txtMobileNo) as TextView
        txtMobileNo.text = userProfile.mobile
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the onAttachView call in initDagger.
        userProfilePresenter.onDetachView()
    }
}
