/*
 * Holds only an optional message, which defaults to an empty string.
 */
package com.talnenia.parentmodule.model.dashboard

data class RespEditParentDetails(
    var message: String? = ""
)
