/*
 * Carries just the organisation id, the same shape as the V2 request.
 */
package com.talnenia.connect.admin.model.batch

data class ReqBatchesInOrganisation(
    var org: String? = null
)
