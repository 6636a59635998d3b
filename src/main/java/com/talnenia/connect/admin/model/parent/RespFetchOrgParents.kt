/*
 * One parent of the institute, paired with the student they are linked to.
 */
package com.talnenia.connect.admin.model.parent

data class RespFetchOrgParents(
    val parentId: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val studentId: String? = null,
    val studentName: String? = null
)
