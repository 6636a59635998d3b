package com.talnenia.connect.data.model.quiz

/** One cell of the quiz status grid. */
class QuestionNumber {
    var questionId: String = ""
}
