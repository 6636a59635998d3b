/*
 * Holds one complaint with its author, an anonymity flag and replies, each reply being only text.
 */
package com.talnenia.connect.admin.model.complaint

data class RespOrgComplaints(
    val id: String? = null,
    val name: String? = null,
    val body: String? = null,
    val anonymous: Boolean? = null,
    val replies: List<Reply?>? = null
) {
    data class Reply(
        val body: String? = null
    )
}
