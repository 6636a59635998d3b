package com.talnenia.connect.quizrevamp.model.create

/** Marks for a right answer, a wrong one (negative) and a partly right one, for a question type. */
class MarkingScheme {
    var questionType: String? = null
    var positive: Float? = 1f
    var negative: Float? = 0f
    var partial: Float? = 0f
}
