package com.talnenia.connect.data.model.quiz

import java.io.Serializable

/** One option of a question: its id, its text (HTML or LaTeX) and, in analyses, whether it is a right answer. */
class Option : Serializable {
    var id: String = ""
    var value: String = ""
    var correct: Boolean = false
}
