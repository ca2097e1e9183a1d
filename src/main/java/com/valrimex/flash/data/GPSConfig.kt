package com.valrimex.flash.data

data class GPSConfig(val priorityLevel: String? = null, val gpsMandatory: Boolean? = null, val pingFrequency: Double? = null)
