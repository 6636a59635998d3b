package com.talnenia.connect.data.model.analysis

/** A chapter of a subject (or a sub-topic listed in its place). */
class Chapters {
    var id: String = ""
    var name: String = ""
}
