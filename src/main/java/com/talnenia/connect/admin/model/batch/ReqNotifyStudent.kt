/*
 * Carries a message text with an organisation id and one student id.
 */
package com.talnenia.connect.admin.model.batch

data class ReqNotifyStudent(
    var message: String? = null,
    var org: String? = null,
    var studentId: String? = null
)
