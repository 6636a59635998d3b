package com.talnenia.connect.data.model.courses

/** A course the user is enrolled in. */
class CourseOffered {
    var id: String = ""
    var name: String = ""
    var logo: String? = null
}
