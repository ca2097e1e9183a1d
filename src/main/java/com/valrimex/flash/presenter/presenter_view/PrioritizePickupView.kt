/*
 * Pickup ordering screen: list refresh, customer calls with permission check and request,
 * out-for-delivery success, an enable toggle and total count.
 */
package com.valrimex.flash.presenter.presenter_view

interface PrioritizePickupView {
    fun refreshList()
    fun makeCallToCustomer(phone: String)
    fun checkPermission(): Boolean
    fun requestPermission()
    fun onSuccessAfterOutForDelivery()
    fun onFailure(t: Throwable?)
    fun isEnabled(enable: Boolean)
    fun setTotalCount(size: Int)

}
