/*
 * A message plus orgId, studentId and scheduleWith, each defaulting to an empty string.
 */
package com.talnenia.parentmodule.model.call

data class ReqParentScheduleCall(
    var message: String? = "",
    var orgId: String? = "",
    var scheduleWith: String? = "",
    var studentId: String? = ""
)
