package com.talnenia.connect.model.marketplace

/** Checks the cart out: the server creates the payment order (or "free_order" when nothing is due). */
data class ReqCheckoutCart(
    val address: Address
)
