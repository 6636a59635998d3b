package com.talnenia.connect.data.model.user

/** A student's attendance in one batch over a date range. */
class UserAttendance {
    var batchId: String = ""
    var attendance: List<Attendance> = emptyList()
}
