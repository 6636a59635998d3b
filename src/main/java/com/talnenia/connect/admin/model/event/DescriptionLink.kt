package com.talnenia.connect.admin.model.event

/** Join links shown to faculty and to students. */
data class DescriptionLink(
    var forFaculty: String? = null,
    var forStudent: String? = null
)
