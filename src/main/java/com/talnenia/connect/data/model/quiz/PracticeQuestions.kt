package com.talnenia.connect.data.model.quiz

/** A practice attempt of a chapter or sub-topic: its id and its questions. */
class PracticeQuestions {
    var practiceAttemptId: String = ""
    var questions: List<QuestionPractice> = emptyList()
}
