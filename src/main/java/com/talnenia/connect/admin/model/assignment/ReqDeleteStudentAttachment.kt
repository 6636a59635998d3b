/*
 * Carries the attachment, organisation and submission ids, each nullable and settable.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqDeleteStudentAttachment(
    var attachmentId: String? = null,
    var orgId: String? = null,
    var submissionId: String? = null
)
