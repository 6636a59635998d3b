package com.talnenia.connect.admin.model.main

/** Store sales in a time window: money taken, products sold, items waiting in students' carts. */
data class RespProductPurchaseTotals(
    val totalAmount: Double? = null,
    val totalProductCount: Int? = null,
    val totalItemsInStudentCart: Int? = null
)
