/*
 * Holds one transaction's id, user name, createdAt time and amount.
 */
package com.talnenia.connect.admin.model.fees

data class LatestTransactionsItem(
    val _id: String? = null,
    val userName: String? = null,
    val createdAt: String? = null,
    val amount: Double? = null
)
