package com.talnenia.connect.data.model.courses

/** The courses of the user's batches. */
class UserCourses {
    var courseOffered: List<CourseOffered> = emptyList()
}
