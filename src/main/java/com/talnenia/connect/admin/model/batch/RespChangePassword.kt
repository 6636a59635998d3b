/*
 * Holds a single optional message string and nothing more.
 */
package com.talnenia.connect.admin.model.batch

data class RespChangePassword(
    val message: String? = null
)
