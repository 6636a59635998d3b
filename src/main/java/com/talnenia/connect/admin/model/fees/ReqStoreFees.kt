package com.talnenia.connect.admin.model.fees

/**
 * A fee to store for one student (studentId set) or for every student of a batch, or the new values
 * of a stored one (id set). Recurring fees repeat every [interval] [intervalUnit] for [count] times.
 */
data class ReqStoreFees(
    val orgId: String,
    val amount: Double? = null,
    val paymentType: String? = null,
    val description: String? = null,
    val paymentDate: String? = null,
    val reminderDate: String? = null,
    val batchId: String? = null,
    val studentId: String? = null,
    val chargeFromStudent: Boolean? = null,
    val recurring: Boolean? = null,
    val interval: String? = null,
    val intervalUnit: String? = null,
    val count: String? = null,
    val id: String? = null,
    val status: Boolean? = null
)
