/*
 * Reports a month's EarningsList or a nullable failure.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.models.EarningsList

interface ThisMonthView {

    fun onSuccess(result: EarningsList)
    fun onFailure(t: Throwable?)
}
