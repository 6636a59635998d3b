/*
 * Pairs one visitBy person, given by id and name, with an Int count.
 */
package com.talnenia.connect.admin.model.content

data class RespFetchLectureLogNew(
    val visitBy: VisitBy? = null,
    val count: Int? = null
) {
    data class VisitBy(
        val _id: String? = null,
        val name: String? = null
    )
}
