package com.talnenia.connect.model.course

/** A course taught in a batch: modelId is the course's id. */
class CourseOfferedItem {
    var modelId: String = ""
    var name: String = ""
    var logo: String? = null
}
