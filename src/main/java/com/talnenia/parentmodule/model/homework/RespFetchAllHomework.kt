/*
 * Models one homework assignment with its dates, marks, batches and attachments, plus a nested
 * list of submissions. Every field is mutable and nullable, and defaults to an empty string, an
 * empty list, zero or false.
 */
package com.talnenia.parentmodule.model.homework

data class RespFetchAllHomework(
    var assignmentId: String? = "",
    var attachements: List<String>? = listOf(),
    var batches: List<String>? = listOf(),
    var deletedAt: String? = "",
    var description: String? = "",
    var endDate: String? = "",
    var marks: Double? = 0.0,
    var startDate: String? = "",
    var submissions: List<Submission>? = listOf(),
    var title: String? = "",
    var type: String? = ""
) {
    /**
     * Each submission has its own evaluated flag, marks and remarks, which are separate from the
     * assignment-level marks field.
     */
    data class Submission(
        var _id: String? = "",
        var evaluated: Boolean? = false,
        var marks: Double? = 0.0,
        var remarks: String? = ""
    )
}
