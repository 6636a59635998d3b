package com.talnenia.connect.admin.model.batch

/** The server's answer to an admin action: its message, and the id of what it created (batchId for a batch). */
data class RespBatchAction(
    val message: String? = null,
    val _id: String? = null,
    val batchId: String? = null
)
