/*
 * Holds one homework submission's marks, timestamp, attachments and user reference in mutable
 * nullable fields, each defaulting to an empty or zero value.
 */
package com.talnenia.parentmodule.model.homework

data class RespFetchHomeworkSubmissions(
    var _id: String? = "",
    var assignmentTotalMarks: Double? = 0.0,
    var attachements: List<Attachement>? = emptyList(),
    var created_at: String? = "",
    var marks: Double? = 0.0,
    var userId: UserId? = UserId()
) {
    data class Attachement(
        var _id: String? = "",
        var created_at: String? = "",
        var deletedAt: String? = "",
        var name: String? = "",
        var orgId: String? = "",
        var size: String? = "",
        var url: String? = ""
    )

    /**
     * Carries only an id and a name, nested under the submission's userId field.
     */
    data class UserId(
        var _id: String? = "",
        var name: String? = ""
    )
}
