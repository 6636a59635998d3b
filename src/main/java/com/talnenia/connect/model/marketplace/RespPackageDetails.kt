/*
 * Wraps a package-details response: its data, message, import flag and update-log presence.
 */
package com.talnenia.connect.model.marketplace

data class RespPackageDetails(
    val data: DetailsData?,
    val message: String?,
    val isImported: Boolean?,
    val updateLogExists: Boolean
)
