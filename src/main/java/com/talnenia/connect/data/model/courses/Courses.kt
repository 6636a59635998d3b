package com.talnenia.connect.data.model.courses

/** A subject card on the practice tab. */
class Courses {
    var id: String = ""
    var courseName: String = ""
    var desc: String = ""
    var percentage: Int = 0
    var imageUrl: String = ""
}
