package com.talnenia.connect.quizrevamp.model.student

/** The answer to one question: chosen option ids ([-1] for a numeric answer) or numericAnswer, and seconds taken. */
class AttemptData {
    var questionId: Long? = null
    var quizQuestionId: Long? = null
    var sectionId: Long? = null
    var timeTaken: Long? = null
    var options: List<Any>? = null
    var numericAnswer: String? = null
}
