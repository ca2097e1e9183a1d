/*
 * Reports a fetched Tasks result, a failure or a successful trip end.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.models.Tasks

interface AllTaskView {
    fun onSuccess(result: Tasks)
    fun onFailure(t: Throwable?)
    fun onEndTripSuccess()
}
