/*
 * Carries org_id in snake case and a videoDetailsId, both optional.
 */
package com.talnenia.connect.admin.model.content

data class ReqDeleteSection(
    var org_id: String? = null,
    var videoDetailsId: String? = null
)
