/*
 * Carries a new batch's name, organisation, public flag, offered courses, approval mode and a
 * params string.
 */
package com.talnenia.connect.admin.model.batch

data class ReqAddBatch(
    var name: String? = null,
    var org: String? = null,
    var isPublic: Boolean? = null,
    var courseOffered: List<String>? = null,
    var instantApprove: Boolean? = null,
    var params: String? = null
)
