/*
 * Holds a submission id and its attachments, each with an id, a name and a url.
 */
package com.talnenia.connect.admin.model.assignment

data class RespFetchStudentSubmission(
    val _id: String? = null,
    val attachements: List<Attachement>? = null
) {
    data class Attachement(
        val _id: String? = null,
        val name: String? = null,
        val url: String? = null
    )
}
