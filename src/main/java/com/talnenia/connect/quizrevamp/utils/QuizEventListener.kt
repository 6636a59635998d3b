package com.talnenia.connect.quizrevamp.utils

/** A tap on the question at a position (navigation grids and sheets). */
interface QuizEventListener {
    fun click(pos: Int)
}
