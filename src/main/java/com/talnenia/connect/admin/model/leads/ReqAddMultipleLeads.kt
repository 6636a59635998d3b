/*
 * Carries leads for one organisation; each lead's leadType defaults to PotentialLead unless it is
 * set explicitly, even to null.
 */
package com.talnenia.connect.admin.model.leads

data class ReqAddMultipleLeads(
    var leads: List<LeadArray>? = null,
    var orgId: String? = null
) {
    data class LeadArray(
        var contact: String? = null,
        var name: String? = null,
        var leadType: String? = "PotentialLead"
    )
}
