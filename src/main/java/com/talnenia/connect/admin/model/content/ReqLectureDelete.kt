/*
 * Carries an id and an organisation id, the same shape as ReqFolderDelete.
 */
package com.talnenia.connect.admin.model.content

data class ReqLectureDelete(
    var id: String? = null,
    var orgId: String? = null
)
