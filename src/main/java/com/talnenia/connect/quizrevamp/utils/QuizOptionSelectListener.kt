package com.talnenia.connect.quizrevamp.utils

/** The options chosen for the shown question after a tap on the option at position. */
interface QuizOptionSelectListener {
    fun click(position: Int, selectedOptionsList: ArrayList<Long>)
}
