package com.talnenia.connect.data.model.quiz

/**
 * A question's answer state during an offline quiz, one row per question (ApplicationDao).
 * ques_status: 0 not answered, 1 answered, 5 marked for review (as the quiz screens set it).
 */
class QuizUserResponse {
    var ques_id: String = ""
    var optionId: String? = null
    var optionValue: String? = null
    var ques_status: Int = 0
    var passage_id: String? = null
}
