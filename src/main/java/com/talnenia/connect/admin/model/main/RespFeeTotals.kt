package com.talnenia.connect.admin.model.main

/** Fee sums for a period: collected, still pending, and how many payments made them. */
data class RespFeeTotals(
    val totalRevenue: Double? = null,
    val totalPendingFees: Double? = null,
    val totalAmount: Double? = null,
    val transactionCount: Int? = null
)
