package com.talnenia.connect.data.model.quiz

import java.io.Serializable

/**
 * A question of a legacy quiz. questionType is "MCQ", "SCQ", "Numeric" or "Passage"; a passage holds its
 * sub-questions in questions (empty for the other types).
 */
class Question : Serializable {
    var id: String = ""
    var body: String = ""
    var questionType: String = ""
    var isLatex: Boolean = false
    /** Whether this is a passage's sub-question (its page shows the passage). */
    var isPassage: Boolean = false
    var options: List<Option> = emptyList()
    var questions: List<Question> = emptyList()
}
