package com.talnenia.connect.model.marketplace

/**
 * One content of a course section; a "sub-section" holds contents of its own. contentType and the sub-section marks
 * are set by the course screen when it flattens the list.
 */
data class Content(
    val _id: String,
    val name: String?,
    val type: String?,
    val isLocked: Boolean,
    val extras: ContentExtras,
    val settings: ContentSettings?,
    val contents: List<Content>?
) {
    var contentType: ContentType? = null
    var isStartOfSubSection: Boolean = false
    var isEndOfSubSection: Boolean = false
    var subSectionTitle: String? = null
}

data class ContentExtras(
    val name: String,
    val title: String?,
    val url: String?,
    val fileType: String?,
    val hosted: Boolean,
    val hosted_meeting: Boolean,
    val mediaID: String,
    val qId: Long?,
    val start_time: String?,
    val is_zoom: Boolean?,
    val zoom_id: String?,
    val zoom_meeting_id: String?,
    val zoom_password: String?
)

data class ContentSettings(
    val start_time: String?,
    val end_time: String?,
    val quizLockingPeriod: Boolean?
)

enum class ContentType { CONTENT, SUB_CONTENT }
