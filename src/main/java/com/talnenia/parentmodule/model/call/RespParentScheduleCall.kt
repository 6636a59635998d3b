/*
 * Wraps a single nullable message string that is empty by default.
 */
package com.talnenia.parentmodule.model.call

data class RespParentScheduleCall(
    var message: String? = ""
)
