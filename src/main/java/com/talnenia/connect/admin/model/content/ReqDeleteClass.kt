/*
 * Carries classID, spelled with a capital ID, and the organisation id.
 */
package com.talnenia.connect.admin.model.content

data class ReqDeleteClass(
    var classID: String? = null,
    var orgId: String? = null
)
