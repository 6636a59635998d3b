package com.talnenia.connect.quiz.model.create

/** A chapter to take noq questions of a difficulty from. */
class ChaptersItem {
    var id: String? = null
    var subjectId: String? = null
    var difficulty: Int? = null
    var noq: Int? = null
}
