/*
 * Holds a batch's name, id and deletedAt, plus a settable isSelected flag.
 */
package com.talnenia.connect.admin.model.attendance

data class BatchesItem(
    var name: String? = null,
    var _id: String? = null,
    var deletedAt: String? = null,
    var isSelected: Boolean? = null
)
