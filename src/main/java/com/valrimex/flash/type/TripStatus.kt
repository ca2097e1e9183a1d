package com.valrimex.flash.type

enum class TripStatus { CREATED, OUT_FOR_DELIVERY }
