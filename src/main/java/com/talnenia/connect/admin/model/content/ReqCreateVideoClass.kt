/*
 * Carries a name, a description, an organisation id and a list of batch ids.
 */
package com.talnenia.connect.admin.model.content

data class ReqCreateVideoClass(
    var description: String? = null,
    var batchIds: List<String>? = null,
    var name: String? = null,
    var orgId: String? = null
)
