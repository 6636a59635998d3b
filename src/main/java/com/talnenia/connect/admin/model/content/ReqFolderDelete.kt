/*
 * Carries a folder id, named plain id, and the organisation id.
 */
package com.talnenia.connect.admin.model.content

data class ReqFolderDelete(
    var id: String? = null,
    var orgId: String? = null
)
