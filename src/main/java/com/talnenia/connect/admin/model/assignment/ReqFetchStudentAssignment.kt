/*
 * Carries a batch id and an organisation id, both nullable and settable.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqFetchStudentAssignment(
    var batchId: String? = null,
    var orgId: String? = null
)
