package com.valrimex.flash.data

data class OutForDelivery(val tripId: String, val priorities: List<Priority>)
