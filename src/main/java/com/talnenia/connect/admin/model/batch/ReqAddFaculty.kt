/*
 * Carries the account fields for a new faculty member, with a batch id, a role and its level, and
 * an ExtrasFaculty block of further settings.
 */
package com.talnenia.connect.admin.model.batch

data class ReqAddFaculty(
    var batchID: String? = null,
    var extras: ExtrasFaculty? = null,
    var name: String? = null,
    var organization: String? = null,
    var role: String? = null,
    var password: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var roleLevel: Int? = null,
    var userType: String? = null
)
