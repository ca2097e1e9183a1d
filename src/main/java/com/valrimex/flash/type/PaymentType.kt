package com.valrimex.flash.type

enum class PaymentType { CAD, CHEQUE, QR_CODE, PREPAID }
