package com.talnenia.connect.quizrevamp.utils

/** A mark typed for a question type: markingType 1 positive, -1 negative, 0 partial. */
interface MarkingSchemeValueSelectionListener {
    fun click(type: String, value: Float, markingType: Int)
}
