package com.talnenia.connect.admin.model.pendingrequest

data class RespFetchStudentPendingRequests(
    val pendingRequests: List<PendingRequest>? = null,
    val batches: List<PendingBatchFilter>? = null
) {
    /** A student waiting to join a batch. */
    data class PendingRequest(
        val userId: String? = null,
        val userName: String? = null,
        val userPhone: String? = null,
        val userEmail: String? = null,
        val batchId: String? = null,
        val batchName: String? = null
    )

    /** A batch with its count of waiting students; isSelected is the filter's tick. */
    data class PendingBatchFilter(
        val _id: String? = null,
        val name: String? = null,
        val pendingUsers: Int? = null,
        var isSelected: Boolean? = null
    )
}
