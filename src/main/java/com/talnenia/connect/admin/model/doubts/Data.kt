/*
 * Unlike the other models, the doubt models default to empty strings and lists instead of null;
 * only image and the Person avatar are nullable.
 */
package com.talnenia.connect.admin.model.doubts

/** One doubt with its answers. */
data class Data(
    val _id: String = "",
    val askedBy: Person = Person(),
    val created_at: String = "",
    val description: String = "",
    val image: String? = null,
    val solutions: List<Solution> = emptyList()
) {
    data class Person(
        val _id: String = "",
        val avatar: String? = null,
        val name: String = ""
    )
}
