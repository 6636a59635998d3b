package com.talnenia.connect.quiz.model.create

/** A new quiz: its name, duration in seconds, organisation and courses. */
class ReqSetQuizInfo {
    var name: String? = null
    var duration: Long? = null
    var orgId: String? = null
    var courseIds: ArrayList<String>? = null
}
