package com.talnenia.connect.quizrevamp.model.preview

/** A quiz with its questions; next is set by the view model when the fetch is the step that starts an attempt. */
class RespQuizQuestions {
    var message: String? = null
    var data: DataItem? = null
    @Transient var next: Boolean = false
}
