package com.talnenia.connect.quizrevamp.model.display

/** A quiz in a list of ongoing, upcoming or completed quizzes; duration is in seconds. */
class DataItem {
    var id: Long = 0
    var name: String = ""
    var instructions: String? = null
    var duration: Long? = null
    var startDate: String? = null
    var endDate: String? = null
}
