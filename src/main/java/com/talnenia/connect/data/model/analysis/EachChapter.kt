package com.talnenia.connect.data.model.analysis

/** One row of a chapter or concept analysis: its name (in id), answer counts, marks and time in seconds. */
class EachChapter {
    var id: String? = null
    var correct: Int = 0
    var inCorrect: Int = 0
    var marks: Int = 0
    var responseTime: Int = 0
}
