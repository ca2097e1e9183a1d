package com.valrimex.flash.presenter.presenter_view

// Marker interface; declares no callbacks.
interface EarningView {
}
