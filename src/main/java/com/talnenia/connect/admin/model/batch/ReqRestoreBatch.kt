/*
 * Carries only a list of ids, the same shape as ReqDeleteBatch.
 */
package com.talnenia.connect.admin.model.batch

data class ReqRestoreBatch(
    var ids: List<String>? = null
)
