package com.talnenia.connect.quizrevamp.model.analysis

/** A finished attempt of a quiz. */
class DataItem {
    var id: Long? = null
    var startTime: String? = null
    var marksObtained: Float? = null
}
