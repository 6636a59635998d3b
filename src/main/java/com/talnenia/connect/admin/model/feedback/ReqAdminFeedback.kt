/*
 * Carries only the organisation id, under the orgId key and nothing else.
 */
package com.talnenia.connect.admin.model.feedback

data class ReqAdminFeedback(
    var orgId: String? = null
)
