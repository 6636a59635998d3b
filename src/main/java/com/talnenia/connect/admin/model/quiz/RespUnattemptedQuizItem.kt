/*
 * A student who has not attempted the quiz, given by name and phone.
 */
package com.talnenia.connect.admin.model.quiz

data class RespUnattemptedQuizItem(
    val name: String? = null,
    val phone: String? = null
)
