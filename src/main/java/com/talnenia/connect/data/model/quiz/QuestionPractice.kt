package com.talnenia.connect.data.model.quiz

import java.io.Serializable

/** A practice or challenge question: body, options (correct marks the right ones) and solution. */
class QuestionPractice : Serializable {
    var id: String = ""
    var body: String = ""
    var isLatex: Boolean = false
    var options: List<Option> = emptyList()
    var solution: String = ""
}
