/*
 * Adhoc completion screen: scanned count against a total, list refresh, scanner and button
 * toggles, customer details and results.
 */
package com.valrimex.flash.presenter.presenter_view

interface CompleteAdhocView {
    fun showCount(size: Int, totalSize: Int)
    fun refreshList()
    fun shwoScanner(show: Boolean)
    fun enableCompleteBtn(enable: Boolean)
    fun onSuccess()
    fun onFailure(t: Throwable?)
    /**
     * Takes phone before name, while PickupOptionsView uses the opposite order.
     */
    fun setCustomerDetails(customerPhone: String, customerName: String)


    fun onError(msg:String)
}
