/*
 * Carries a folder name and an organisation id; no batches are set here.
 */
package com.talnenia.connect.admin.model.content

data class ReqStoreFolder(
    var name: String? = null,
    var orgId: String? = null
)
