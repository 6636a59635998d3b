/*
 * Holds optional extra settings for a faculty member: batch start date, batch and plan limits, an
 * admin flag, location, allowed operations and radius.
 */
package com.talnenia.connect.admin.model.batch

data class ExtrasFaculty(
    var batchStartDate: String? = null,
    var batchLimit: Int? = null,
    var batchAdmin: Boolean? = null,
    var country: String? = null,
    var planLimit: Int? = null,
    var address: String? = null,
    var operations: List<String>? = null,
    var radius: Int? = null
)
