package com.valrimex.flash.type

enum class StatusType { SUCCESS, FAILED }
