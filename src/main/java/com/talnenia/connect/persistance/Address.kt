package com.talnenia.connect.persistance

import java.io.Serializable

/** A delivery address kept on the device for marketplace orders. */
data class Address(
    val name: String?,
    val line_1: String?,
    val line_2: String?,
    val city: String?,
    val state: String?,
    val pin_code: String?,
    val contact: String?
) : Serializable
