package com.talnenia.connect.admin.model.fees

/** One unpaid instalment of a student. */
data class PendingItem(
    val id: String? = null,
    val name: String? = null,
    val amount: Double? = null,
    val paymentDate: String? = null,
    val reminderDate: String? = null,
    val description: String? = null,
    val paymentType: String? = null,
    val status: Boolean? = null
)
