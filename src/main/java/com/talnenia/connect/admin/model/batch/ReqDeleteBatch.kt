/*
 * Carries only a list of ids, with no organisation id.
 */
package com.talnenia.connect.admin.model.batch

data class ReqDeleteBatch(
    var ids: List<String>? = null
)
