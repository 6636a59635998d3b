/*
 * Carries only a batch id, with no organisation id alongside it.
 */
package com.talnenia.connect.admin.model.batch

data class ReqStudentsInBatch(
    var batchId: String? = null
)
