/*
 * Holds only an optional message string, nullable unlike the other doubt models.
 */
package com.talnenia.connect.admin.model.doubts

data class DoubtPostResponse(
    val message: String? = null
)
