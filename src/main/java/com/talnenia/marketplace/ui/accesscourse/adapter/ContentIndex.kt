package com.talnenia.marketplace.ui.accesscourse.adapter

/** Whether a content sits directly in a section or in one of its sub-sections. */
enum class ContentType { SECTION, SUBSECTION }

/**
 * Where one content of a course stands: its running index over the whole course, its section, its position in the
 * section's list and, for sub-section contents, the sub-section and the position in it.
 */
data class ContentIndex(
    val index: Int,
    val sectionNo: Int,
    val contentNo: Int,
    val subSectionNo: Int,
    val subContentNo: Int,
    val type: ContentType
)
