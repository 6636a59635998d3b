/*
 * Lists student payments, each with the user's name, its date and a whole-number amount.
 */
package com.talnenia.connect.admin.model.main

data class RespFetchStudentTransactionHistory(
    val studentHistory: List<StudentHistory>? = null
) {
    data class StudentHistory(
        val userName: String? = null,
        val date: String? = null,
        val amount: Int? = null
    )
}
