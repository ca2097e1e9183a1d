/*
 * Row setters for an adhoc pickup list: address, name and click handler.
 */
package com.valrimex.flash.presenter.presenter_view

interface AdhocPickupRowView {
    fun setAddress(address:String)
    fun setName(name:String)
    fun setOnClickListener()
}
