package com.talnenia.connect.quizrevamp.model.create

/** A question tag; granularity 1 is a subject-level tag, deeper tags name their parent. */
class DataItem {
    var id: Long? = null
    var name: String? = null
    var granularity: Long? = null
    var parentTagId: Long? = null
    var parentTag: DataItem? = null

    override fun equals(other: Any?) = other is DataItem && other.id == id
    override fun hashCode() = id.hashCode()
}
