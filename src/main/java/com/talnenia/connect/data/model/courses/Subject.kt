package com.talnenia.connect.data.model.courses

/** A subject of a course. */
class Subject {
    var id: String = ""
    var name: String = ""
}
