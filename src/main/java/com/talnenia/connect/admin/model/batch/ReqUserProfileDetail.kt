/*
 * Carries just one id, named plain id rather than _id.
 */
package com.talnenia.connect.admin.model.batch

data class ReqUserProfileDetail(
    var id: String? = null
)
