package com.talnenia.connect.quizrevamp.model.create

import java.io.Serializable

/** A question read from an uploaded file; type is scq, mcq, multiple_choice, integer or fill_ups. */
class QuestionDataItem : Serializable {
    var type: String? = null
    var body: String? = null
    var answer: String? = null
    var solution: String? = null
    var options: List<UploadedOption?>? = null
}

class UploadedOption : Serializable {
    var body: String? = null
    var isCorrect: String? = null
}
