package com.talnenia.connect.admin.model.batch

import com.talnenia.connect.admin.model.attendance.BatchesItem

/** Every batch of the organisation (deleted ones carry deletedAt), as the batch pickers list them. */
data class RespAdminBatches(
    val batches: List<BatchesItem>? = null
)
