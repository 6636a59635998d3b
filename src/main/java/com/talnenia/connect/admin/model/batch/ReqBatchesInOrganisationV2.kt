/*
 * Carries only an org id, the same single field as ReqBatchesInOrganisation.
 */
package com.talnenia.connect.admin.model.batch

data class ReqBatchesInOrganisationV2(
    var org: String? = null
)
