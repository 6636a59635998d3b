package com.talnenia.connect.model.chat

/** A member of the organisation the admin can chat with, and the push token their app stored (none when unknown). */
data class RespChatUsers(
    val _id: String? = null,
    val name: String? = null,
    val avatar: String? = null,
    val token: String? = null
)
