package com.valrimex.flash.data

data class Credentials(
    val token: String? = null,
    val phone: String? = null,
    val number: Boolean? = null,
    val otp: String? = null
)
