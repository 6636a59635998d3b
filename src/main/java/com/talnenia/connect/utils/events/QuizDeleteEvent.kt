package com.talnenia.connect.utils.events

/** A quiz was deleted (true) or not. */
class QuizDeleteEvent(val deleted: Boolean)
