package com.talnenia.connect.admin.model.fees

import java.io.Serializable

/** One instalment of a batch fee; handed to the edit screen in a Bundle. */
data class RespIndividualFees(
    val id: String? = null,
    val amount: Double? = null,
    val description: String? = null,
    val paymentDate: String? = null,
    val reminderDate: String? = null,
    val status: Boolean? = null
) : Serializable
