package com.talnenia.connect.data.model.analysis

/** One subject of an attempt with the result of each of its chapters. */
class ChapterAnalysis {
    var subject: String = ""
    var chapters: List<EachChapter> = emptyList()
}
