package com.talnenia.connect.admin.model.doubts

/** A subject or chapter offered in the doubt filter. */
data class FilterItem(
    val id: String = "",
    val name: String = ""
)
