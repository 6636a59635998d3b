/*
 * Carries a batch_id, a title and an organizationId, each of them optional.
 */
package com.talnenia.connect.admin.model.batch

data class ReqCloneBatch(
    var batch_id: String? = null,
    var title: String? = null,
    var organizationId: String? = null
)
