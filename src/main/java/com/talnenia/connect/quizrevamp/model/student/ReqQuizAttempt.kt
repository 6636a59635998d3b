package com.talnenia.connect.quizrevamp.model.student

/** An attempt action: start (attempt), record or finish (attemptId with attemptData). */
class ReqQuizAttempt {
    var action: String? = null
    var attempt: Attempt? = null
    var attemptId: Long? = null
    var attemptData: ArrayList<AttemptData>? = null
}
