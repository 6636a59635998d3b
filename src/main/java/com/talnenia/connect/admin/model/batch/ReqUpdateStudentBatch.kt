/*
 * Carries a student id with a list of batch ids and an organisation.
 */
package com.talnenia.connect.admin.model.batch

data class ReqUpdateStudentBatch(
    var batchIds: List<String>? = null,
    var org: String? = null,
    var studentId: String? = null
)
