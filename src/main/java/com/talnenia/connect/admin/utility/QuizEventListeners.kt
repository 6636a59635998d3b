package com.talnenia.connect.admin.utility

/** The quiz navigator's callback: the question's id, its type and its position. */
interface QuizEventListeners {
    fun click(id: String, type: Int, position: Int)
}
