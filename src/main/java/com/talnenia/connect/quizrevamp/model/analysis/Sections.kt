package com.talnenia.connect.quizrevamp.model.analysis

import java.io.Serializable

/** Marks and answer counts of one section of an attempt. */
class Sections : Serializable {
    var name: String? = null
    var marksObtained: Float? = 0f
    var totalMarks: Float? = 0f
    var correctCount: Int? = 0
    var incorrectCount: Int? = 0
    var unattemptedCount: Int? = 0
}
