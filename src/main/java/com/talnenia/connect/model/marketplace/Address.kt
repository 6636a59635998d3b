package com.talnenia.connect.model.marketplace

/** The delivery address sent with a checkout. */
data class Address(
    val name: String?,
    val line_1: String?,
    val line_2: String?,
    val pin_code: String?,
    val state: String?,
    val city: String? = null,
    val contact: String? = null
)
