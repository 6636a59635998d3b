/*
 * Holds one attachment's id, name and url; each may be null.
 */
package com.talnenia.connect.admin.model.assignment

data class AttachementsItem(
    val _id: String? = null,
    val name: String? = null,
    val url: String? = null
)
