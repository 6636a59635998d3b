package com.talnenia.connect.quizrevamp.model.student

import com.talnenia.connect.quizrevamp.utils.QuizConclusionTypes

/** The answer to an attempt action or status check; quizConclusionTypes is the step the view model ran it for. */
class RespQuizAttempt {
    var message: String? = null
    var data: AttemptInfo? = null
    @Transient var quizConclusionTypes: QuizConclusionTypes? = null
}

/** An attempt: id, seconds left, and for a status check whether it is finished or may be resumed. */
class AttemptInfo {
    var id: Long? = null
    var remainingTime: Long? = null
    var finished: Boolean? = false
    var resumable: Boolean? = false
}
