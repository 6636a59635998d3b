package com.talnenia.connect.admin.model.fees

/** The institute's payout account, where collected fees are paid. */
data class ReqBankAccount(
    val orgId: String,
    val accountNumber: String? = null,
    val accountType: String? = null,
    val ifsc: String? = null,
    val beneficiaryName: String? = null
)
