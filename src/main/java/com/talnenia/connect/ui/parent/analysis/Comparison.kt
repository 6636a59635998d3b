package com.talnenia.connect.ui.parent.analysis

/** The student's marks in the attempt beside the average and the best of everyone's finished attempts at the quiz. */
class Comparison {
    var yourMarks: Float = 0f
    var averageMarks: Float = 0f
    var topMarks: Float = 0f
    var attempts: Int = 0
}
