/*
 * Carries a list of ids together with one organisation id.
 */
package com.talnenia.connect.admin.model.batch

data class ReqApprovePendingStudents(
    var ids: List<String>? = null,
    var org: String? = null
)
