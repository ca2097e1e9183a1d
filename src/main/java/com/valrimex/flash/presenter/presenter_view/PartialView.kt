/*
 * Reports a nullable PartialAmount result or a nullable failure.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.data.PartialAmount

interface PartialView {
    fun onFailure(t: Throwable?)
    fun onSuccess(result: PartialAmount?)
}
