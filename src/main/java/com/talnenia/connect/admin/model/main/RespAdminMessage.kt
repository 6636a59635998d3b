package com.talnenia.connect.admin.model.main

/** The server's plain answer to an admin action: what it did, in words. */
data class RespAdminMessage(
    val message: String? = null
)
