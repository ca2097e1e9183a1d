package com.valrimex.flash.type

enum class PickupOptionType { CASH, CHEQUE, BAG }
