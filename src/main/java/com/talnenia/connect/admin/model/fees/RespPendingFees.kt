/*
 * Holds two PendingItem lists, pending and defaulters, either of which may be null.
 */
package com.talnenia.connect.admin.model.fees

data class RespPendingFees(
    val pending: List<PendingItem>? = null,
    val defaulters: List<PendingItem>? = null
)
