/*
 * Lists transactions, each with a name, a product title, a date and an amount.
 */
package com.talnenia.connect.admin.model.revenue

data class RespRevenueTop(
    val transactions: List<Transaction>? = null
) {
    data class Transaction(
        val name: String? = null,
        val title: String? = null,
        val date: String? = null,
        val amount: Double? = null
    )
}
