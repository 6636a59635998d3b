package com.talnenia.connect.quizrevamp.model.create

/** The batches that take the quiz between startTime and endTime (UTC, ISO 8601). */
class BatchTimingsItem {
    var batchIds: ArrayList<String>? = null
    var startTime: String? = null
    var endTime: String? = null
}
