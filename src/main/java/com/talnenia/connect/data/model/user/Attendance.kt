package com.talnenia.connect.data.model.user

/** One class day of a batch and whether the student was present. */
class Attendance {
    var date: String = ""
    var present: Boolean = false
}
