package com.talnenia.connect.data.model.analysis

/** One sub-topic's result in an attempt. */
class Subtopic {
    var subtopic: String = ""
    var correct: Int = 0
    var inCorrect: Int = 0
    var marks: Int = 0
    var responseTime: Int = 0
}
