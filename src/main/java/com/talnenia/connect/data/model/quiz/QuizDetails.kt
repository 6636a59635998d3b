package com.talnenia.connect.data.model.quiz

/** A legacy quiz with its questions, as the quiz engine fetches it. duration is in minutes. */
class QuizDetails {
    var quiz: Quiz = Quiz()
    var questions: List<Question> = emptyList()

    class Quiz {
        var id: String = ""
        var name: String = ""
        var duration: Long = 0
    }
}
