/*
 * Holds only an optional message string, which defaults to null.
 */
package com.talnenia.connect.admin.model.content

data class RespAddLecture(
    val message: String? = null
)
