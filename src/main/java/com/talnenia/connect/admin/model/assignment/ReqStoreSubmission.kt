/*
 * Carries an assignment id, an organisation id and a list of attachments.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqStoreSubmission(
    var assignmentId: String? = null,
    var attachements: List<Attachement>? = null,
    var orgId: String? = null
) {
    /**
     * Each attachment repeats orgId and keeps its size as a String, not a number.
     */
    data class Attachement(
        var name: String? = null,
        var orgId: String? = null,
        var size: String? = null,
        var url: String? = null
    )
}
