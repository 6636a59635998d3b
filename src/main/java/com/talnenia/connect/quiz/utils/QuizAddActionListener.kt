package com.talnenia.connect.quiz.utils

/**
 * The option list's callback on the add-question screen. The list reports an edited option as
 * update(position, text); the screen keeps an edited option in addOption, so update hands on to it.
 */
interface QuizAddActionListener {
    fun addOption(pos: Int, body: String)
    fun remove(pos: Int, body: String, isCorrect: Boolean)
    fun addIsCorrect(pos: Int)
    fun delete(pos: Int)
    fun update(pos: Int, body: String) = addOption(pos, body)
}
