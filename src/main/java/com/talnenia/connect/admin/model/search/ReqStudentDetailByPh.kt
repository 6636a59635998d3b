/*
 * Carries only orgId; no phone number is a field of this body.
 */
package com.talnenia.connect.admin.model.search

data class ReqStudentDetailByPh(
    var orgId: String? = null
)
