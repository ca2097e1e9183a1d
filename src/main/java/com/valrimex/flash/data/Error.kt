package com.valrimex.flash.data

data class Error(val status: String? = null, val message: String? = null)
