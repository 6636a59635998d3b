package com.talnenia.connect.quizrevamp.model.preview

/** A group of questions picked from the question bank in one fetch, shown expanded or collapsed. */
class AutogenerateModel {
    var data: List<QuestionData>? = null
    var isExpanded: Boolean? = false
}
