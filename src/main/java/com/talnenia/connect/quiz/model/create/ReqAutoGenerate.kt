package com.talnenia.connect.quiz.model.create

/** A quiz generated from chapters of a course. */
class ReqAutoGenerate {
    var name: String? = null
    var duration: Int? = null
    var positiveMarks: Int? = null
    var negativeMarks: Int? = null
    var courseId: String? = null
    var data: Datas? = null
}
