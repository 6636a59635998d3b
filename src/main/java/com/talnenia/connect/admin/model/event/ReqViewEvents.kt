/*
 * Carries only the organisation id, here named orgId.
 */
package com.talnenia.connect.admin.model.event

data class ReqViewEvents(
    var orgId: String? = null
)
