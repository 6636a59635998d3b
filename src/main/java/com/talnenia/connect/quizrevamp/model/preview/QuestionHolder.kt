package com.talnenia.connect.quizrevamp.model.preview

/** The questions of one section of an attempt: plain questions, passage questions by passage, and their count. */
class QuestionHolder {
    var sectionName: String = ""
    var questions: ArrayList<QuestionData>? = null
    var passageQuestions: HashMap<Long, ArrayList<QuestionData>>? = null
    var count: Int = 0
}
