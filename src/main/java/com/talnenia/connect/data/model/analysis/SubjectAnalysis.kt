package com.talnenia.connect.data.model.analysis

/** One subject's result in an attempt: answer counts, marks and time spent in seconds. */
class SubjectAnalysis {
    var subject: String = ""
    var correct: Int = 0
    var incorrect: Int = 0
    var unattempted: Int = 0
    var marks: Float = 0f
    var time: Int = 0
}
