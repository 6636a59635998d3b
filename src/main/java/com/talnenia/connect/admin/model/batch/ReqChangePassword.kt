/*
 * Carries the old and new passwords, an organisation and a notify flag.
 */
package com.talnenia.connect.admin.model.batch

data class ReqChangePassword(
    var notify: Boolean? = null,
    var org: String? = null,
    var newPassword: String? = null,
    var oldPassword: String? = null
)
