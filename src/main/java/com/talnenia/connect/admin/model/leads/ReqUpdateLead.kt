/*
 * Edits the lead named by leadID; each field is a nullable var that starts as null.
 */
package com.talnenia.connect.admin.model.leads

data class ReqUpdateLead(
    var leadType: String? = null,
    var phone: String? = null,
    var courseOffered: List<String>? = null,
    var leadID: String? = null,
    var organization: String? = null,
    var name: String? = null,
    var description: String? = null
)
