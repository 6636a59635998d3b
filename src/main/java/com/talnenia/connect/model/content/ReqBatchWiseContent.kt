/*
 * Holds one nullable batchId; as a data class, equality compares it.
 */
package com.talnenia.connect.model.content

data class ReqBatchWiseContent(
    var batchId: String? = null
)
