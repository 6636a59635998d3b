/*
 * Carries a list of ids and the organisation id they are scoped to.
 */
package com.talnenia.connect.admin.model.batch

data class ReqUserDelete(
    var ids: List<String>? = null,
    var org: String? = null
)
