package com.talnenia.connect.data.model.analysis

import com.talnenia.connect.data.model.quiz.Option
import java.io.Serializable

/**
 * A question of an attempt as the detailed analysis returns it: the body, options (correct marks the right ones), the
 * option ids the student chose (responses) or the typed answer (attmptedAnswer), whether it was seen and right, the
 * marks given and the seconds spent. A passage keeps its sub-questions in questions.
 */
class QuestionS : Serializable {
    var id: String = ""
    var body: String = ""
    var questionType: String = ""
    var isLatex: Boolean = false
    var options: List<Option> = emptyList()
    var responses: List<String> = emptyList()
    var attmptedAnswer: String? = null
    var solution: String = ""
    var isVisit: Boolean = false
    var isCorrect: Boolean = false
    var marks: Float = 0f
    var responseTime: Int = 0
    var questions: List<PassageQuestion> = emptyList()
}
