package com.talnenia.connect.admin.views.batch

/** Which list a batch row belongs to: the organisation's active batches or its deleted ones. */
enum class BatchType {
    REGISTERED,
    DELETED
}
