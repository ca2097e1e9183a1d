/*
 * Contract for postponing a task: it takes a CompletePickupRequest as its payload and declares no
 * detach step.
 */
package com.valrimex.flash.presenter

import android.content.Context
import com.valrimex.flash.data.CompletePickupRequest
import com.valrimex.flash.presenter.presenter_view.CommonViews

interface PostponePresenter {
    fun onAttachView(context: Context, view: CommonViews)
    fun onTaskPostponed(request: CompletePickupRequest)
}
