package com.valrimex.flash.data

data class FcmToken(val userId: String, val value: String, val transporterId: String)
