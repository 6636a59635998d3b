/*
 * Holds batches whose courses are id-and-name objects rather than strings; the lists and their
 * entries may all be null.
 */
package com.talnenia.connect.admin.model.batch

data class RespBatchesInOrganisationV2(
    val batches: List<Batche?>? = null
) {
    data class Batche(
        val _id: String? = null,
        val name: String? = null,
        val courseOffered: List<CourseOfferedV2?>? = null
    ) {
        data class CourseOfferedV2(
            val _id: String? = null,
            val name: String? = null
        )
    }
}
