/*
 * Holds one answer; answeredBy reuses Data.Person and defaults to an empty person.
 */
package com.talnenia.connect.admin.model.doubts

data class Solution(
    val _id: String = "",
    val answeredBy: Data.Person = Data.Person(),
    val solution: String = "",
    val image: String? = null,
    val created_at: String = ""
)
