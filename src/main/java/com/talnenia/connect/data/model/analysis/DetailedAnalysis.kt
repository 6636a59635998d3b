package com.talnenia.connect.data.model.analysis

/** The question-wise analysis of an attempt. */
class DetailedAnalysis {
    var message: String = ""
    var questions: List<QuestionS> = emptyList()
}
