/*
 * Names the student, within an institute, whose parents are to be fetched.
 */
package com.talnenia.connect.admin.model.parent

data class ReqFetchAllParentsOfStudent(
    var orgId: String? = null,
    var studentId: String? = null
)
