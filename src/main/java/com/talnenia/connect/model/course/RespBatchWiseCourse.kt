package com.talnenia.connect.model.course

/** The courses taught in one batch. */
class RespBatchWiseCourse {
    var courseOffered: List<CourseOfferedItem>? = null
}
