/*
 * Carries a classId with a name and batch ids, but no description.
 */
package com.talnenia.connect.admin.model.content

data class ReqUpdateVideoClass(
    var batchIds: List<String>? = null,
    var classId: String? = null,
    var name: String? = null
)
