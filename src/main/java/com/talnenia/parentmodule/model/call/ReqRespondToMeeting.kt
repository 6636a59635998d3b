/*
 * Pairs a meeting ID with an organisation ID, both empty strings by default.
 */
package com.talnenia.parentmodule.model.call

data class ReqRespondToMeeting(
    var meetingId: String? = "",
    var orgId: String? = ""
)
