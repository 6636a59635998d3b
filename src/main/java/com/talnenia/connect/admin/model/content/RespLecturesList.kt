/*
 * Holds one lecture's id, name, duration as an Int, creation time and video url.
 */
package com.talnenia.connect.admin.model.content

data class RespLecturesList(
    val id: String? = null,
    val name: String? = null,
    val duration: Int? = null,
    val created_at: String? = null,
    val videoUrl: String? = null
)
