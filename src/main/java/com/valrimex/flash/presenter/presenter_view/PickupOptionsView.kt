/*
 * Shows customer details or reports a nullable failure.
 */
package com.valrimex.flash.presenter.presenter_view

interface PickupOptionsView {
    /**
     * Takes name before phone, the reverse of CompleteAdhocView.setCustomerDetails.
     */
    fun setCustomerDetails(customerName: String, customerPhone: String)
    fun onFailure(t: Throwable?)
}
