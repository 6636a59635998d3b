package com.talnenia.connect.model.marketplace

/** The server's payment state of a cart: Processing, Complete, Failed or Cancelled. */
data class RespPaymentStatus(
    val cartId: String?,
    val status: String?
)
