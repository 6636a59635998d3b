package com.talnenia.marketplace.ui.cart.payment

/** A payment method offered before checkout: id (the gateway's method name), label, icon and a short description. */
data class PaymentMethod(val id: String, val name: String, val icon: Int, val description: String)
