package com.talnenia.connect.quizrevamp.model.create

import java.io.Serializable

/** The questions read from an uploaded file, or the errors found in it. */
class RespUploadQuestions : Serializable {
    var message: String? = null
    var error: Boolean? = false
    var fileName: String? = null
    var errorForQuestions: List<UploadError>? = null
    var questionData: List<QuestionDataItem?>? = null
}

class UploadError : Serializable {
    var error: String? = null
}
