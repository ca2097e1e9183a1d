package com.valrimex.flash.type

enum class TaskType { DELIVERY, PICKUP, RETURN, COD, PREPAID }
