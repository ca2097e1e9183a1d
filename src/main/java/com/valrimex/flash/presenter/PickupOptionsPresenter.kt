/*
 * Contract for pickup options: attach and detach the view, accept an Intent, and expose the task
 * id as a read-only Int.
 */
package com.valrimex.flash.presenter

import android.content.Context
import android.content.Intent
import com.valrimex.flash.presenter.presenter_view.PickupOptionsView

interface PickupOptionsPresenter {
    fun onAttachView(context: Context, view: PickupOptionsView)
    fun onDetachView()
    fun sendIntent(intent: Intent)
    val taskId: Int
}
