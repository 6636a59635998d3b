package com.talnenia.connect.utils.events

/** The outcome of a payment. */
class PaymentResult(val success: Boolean)
