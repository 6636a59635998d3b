/*
 * Carries a contentFolderId with a new name, batch ids and the organisation.
 */
package com.talnenia.connect.admin.model.content

data class ReqFolderUpdate(
    var batchIds: List<String>? = null,
    var name: String? = null,
    var contentFolderId: String? = null,
    var orgId: String? = null
)
