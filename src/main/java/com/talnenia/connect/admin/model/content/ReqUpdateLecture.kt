/*
 * Carries only an id and a name, both optional strings.
 */
package com.talnenia.connect.admin.model.content

data class ReqUpdateLecture(
    var id: String? = null,
    var name: String? = null
)
