package com.talnenia.connect.model.chapteranalysismodel

/** One chapter's result in an attempt: counts, marks (a decimal) and response time in seconds. */
class ChaptersItem(
    var _id: Chapter? = null,
    var correct: Int? = null,
    var inCorrect: Int? = null,
    var marks: Double? = null,
    var responseTime: Double? = null
) {
    class Chapter(var _id: String? = null, var name: String? = null)
}
