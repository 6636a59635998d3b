/*
 * Wraps the latest fee transactions as LatestTransactionsItem rows from the fees package.
 */
package com.talnenia.connect.admin.model.revenue

import com.talnenia.connect.admin.model.fees.LatestTransactionsItem

data class RespStudentFeesTransaction(
    val latestTransactions: List<LatestTransactionsItem>? = null
)
