/*
 * Contract that only binds the earnings view to its presenter and later releases it.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.presenter.presenter_view.EarningView

interface EarningPresenter {
    fun onAttachView(context: Context, view: EarningView)
    fun onDetachView()
}
