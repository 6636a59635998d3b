/*
 * Pairs one password with a list of ids, plus an organisation and a notify flag.
 */
package com.talnenia.connect.admin.model.batch

data class ReqChangeStudentPassword(
    var notify: Boolean? = null,
    var org: String? = null,
    var password: String? = null,
    var ids: List<String>? = null
)
