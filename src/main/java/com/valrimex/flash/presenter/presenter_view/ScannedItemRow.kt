/*
 * Scanned item row that shows its order id and wires its click listeners.
 */
package com.valrimex.flash.presenter.presenter_view

interface ScannedItemRow {
    fun setOrderId(orderId: String)
    fun setOnCLickListeners()
}
