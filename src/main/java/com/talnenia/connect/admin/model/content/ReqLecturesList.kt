/*
 * Carries only a sectionId, with no organisation id sent alongside it.
 */
package com.talnenia.connect.admin.model.content

data class ReqLecturesList(
    var sectionId: String? = null
)
