package com.talnenia.connect.data.model.analysis

/** One chapter of a concept analysis with the result of each of its sub-topics. */
class Response {
    var chapter: String = ""
    var subtopic: List<Subtopic> = emptyList()
}
