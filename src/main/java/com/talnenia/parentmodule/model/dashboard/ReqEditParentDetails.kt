/*
 * Mutable request body for a parent's editable profile fields; every property is nullable and
 * defaults to an empty string.
 */
package com.talnenia.parentmodule.model.dashboard

data class ReqEditParentDetails(
    var avatar: String? = "",
    var email: String? = "",
    var name: String? = "",
    var occupation: String? = "",
    var orgId: String? = "",
    var parentId: String? = "",
    var phone: String? = "",
    var relation: String? = "",
    var studentId: String? = ""
)
