package com.valrimex.flash.data

data class PartialAmount(val amountToBeCollected: Double = 0.0)
