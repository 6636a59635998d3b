package com.talnenia.connect.quizrevamp.model.create

import com.talnenia.connect.quiz.model.create.Settings

/** The fields of a quiz that publishing sets. */
class Quiz {
    var id: Long? = null
    var published: Boolean? = null
    var instructions: ArrayList<String>? = null
    var settings: Settings? = null
}
