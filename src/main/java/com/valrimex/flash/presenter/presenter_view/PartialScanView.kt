/*
 * Reports a scanned Item, a fetched PartialAmount or a non-null failure.
 */
package com.valrimex.flash.presenter.presenter_view

import com.valrimex.flash.data.PartialAmount
import com.valrimex.flash.models.Item

interface PartialScanView {
    fun onFailure(t: Throwable)
    fun onSuccess(result: Item)
    fun onAmountFetched(result: PartialAmount)
}
