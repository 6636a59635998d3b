/*
 * Carries only a batchID string, which defaults to null.
 */
package com.talnenia.connect.admin.model.content

data class ReqFetchVideoBatch(
    var batchID: String? = null
)
