/*
 * Carries an assignment id and an organisation id, both nullable and settable.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqFetchStudentSubmission(
    var assignmentId: String? = null,
    var orgId: String? = null
)
