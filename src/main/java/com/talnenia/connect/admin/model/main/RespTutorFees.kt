package com.talnenia.connect.admin.model.main

/** The institute's own subscription fee: what it owes, when it is reminded and when it is due. */
data class RespTutorFees(
    val id: String? = null,
    val amount: Double? = null,
    val reminderDate: String? = null,
    val paymentDate: String? = null
)
