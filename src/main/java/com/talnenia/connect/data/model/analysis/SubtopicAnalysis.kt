package com.talnenia.connect.data.model.analysis

/** The concept (sub-topic) analysis of an attempt, grouped by chapter. */
class SubtopicAnalysis {
    var subject: String = ""
    var responses: List<Response> = emptyList()
}
