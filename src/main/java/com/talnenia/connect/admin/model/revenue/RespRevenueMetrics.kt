/*
 * Summary numbers: total, products sold, pending count and percent change.
 */
package com.talnenia.connect.admin.model.revenue

data class RespRevenueMetrics(
    val total: Double? = null,
    val products_sold: Int? = null,
    val pending_count: Int? = null,
    val percent_change: Double? = null
)
