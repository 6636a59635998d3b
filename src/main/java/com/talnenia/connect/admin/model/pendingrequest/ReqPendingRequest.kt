package com.talnenia.connect.admin.model.pendingrequest

/**
 * A join or parent-link request to list ([pending] true for waiting, false for rejected) or to act on:
 * one student ([userId]), one parent link ([parentId] + [userId]), or all of them ([isAll]);
 * [batchId] is the batch a student is assigned to.
 */
data class ReqPendingRequest(
    val orgId: String? = null,
    val pending: Boolean? = null,
    val userId: String? = null,
    val parentId: String? = null,
    val isAll: Boolean? = null,
    val batchId: String? = null
)
