/*
 * Carries a lecture's class, section, title, video link, thumbnail and download flag; duration is
 * an Int but views is a String.
 */
package com.talnenia.connect.admin.model.content

data class ReqAddLecture(
    var duration: Int? = null,
    var classId: String? = null,
    var title: String? = null,
    var description: String? = null,
    var sectionId: String? = null,
    var youtubeLink: String? = null,
    var views: String? = null,
    var thumbnail: String? = null,
    var downloadable: Boolean? = null
)
