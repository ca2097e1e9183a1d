package com.valrimex.flash.type

enum class PaymentModeType {
    COD, CHEQUE, CAD, PAYMENT_LINK, QR_CODE;

    companion object {
        fun toStringList(): List<String> = values().map { it.name }
    }
}
