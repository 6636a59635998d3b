/*
 * Carries an organisation id and a lecture id, both optional strings.
 */
package com.talnenia.connect.admin.model.content

data class ReqFetchLectureLog(
    var orgId: String? = null,
    var lectureId: String? = null
)
