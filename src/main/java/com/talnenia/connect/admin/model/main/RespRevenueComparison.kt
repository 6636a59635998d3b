package com.talnenia.connect.admin.model.main

/** Change against the window before, in per cent: revenue and products sold. */
data class RespRevenueComparison(
    val totalRevenueProft: Double? = null,
    val totalProductSold: Int? = null
)
