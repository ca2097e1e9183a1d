/*
 * Declares list refresh and opening the pickup option screen with an int request value.
 */
package com.valrimex.flash.presenter.presenter_view

interface AdhocPickupView {
    fun refreshList()
    fun takeToPickupOptionScreen(adhocPickupRequest: Int)
}
