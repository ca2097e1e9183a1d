package com.valrimex.flash.data

data class CompleteTaskResponse(val incentiveDetails: List<IncentiveDetail>? = null)

data class IncentiveDetail(val amount: String)
