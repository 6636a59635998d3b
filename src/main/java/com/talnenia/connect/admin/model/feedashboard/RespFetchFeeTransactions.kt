/*
 * Holds the latest transactions; the nested type has the same fields as LatestTransactionsItem,
 * except that it uses created_at where that one uses createdAt.
 */
package com.talnenia.connect.admin.model.feedashboard

data class RespFetchFeeTransactions(
    val latestTransactions: List<LatestTransaction>? = null
) {
    data class LatestTransaction(
        val _id: String? = null,
        val userName: String? = null,
        val created_at: String? = null,
        val amount: Double? = null
    )
}
