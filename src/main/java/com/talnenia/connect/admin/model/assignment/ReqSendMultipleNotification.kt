/*
 * Has the same organisation and assignment ids as the individual request, without a student id.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqSendMultipleNotification(
    var orgId: String? = null,
    var assignmentId: String? = null
)
