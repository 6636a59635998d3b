/*
 * Carries organisation, assignment and student ids; each starts null and can be reassigned.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqSendIndividualNotifications(
    var orgId: String? = null,
    var assignmentId: String? = null,
    var studentId: String? = null
)
