/*
 * A student matched by name, with id, phone and a list of their batches by id and name.
 */
package com.talnenia.connect.admin.model.parent

data class RespSearchStudentByName(
    val _id: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val batches: List<Batch>? = null
) {
    data class Batch(
        val _id: String? = null,
        val name: String? = null
    )
}
