package com.talnenia.connect.quizrevamp.model.create

/** The marking scheme of one question type for the whole quiz. */
class OverAllMarkingScheme {
    var quizId: Long? = null
    var questionType: String? = null
    var positive: Float? = null
    var negative: Float? = null
    var partial: Float? = null
}
