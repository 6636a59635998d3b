package com.talnenia.connect.quizrevamp.model.settings

import com.talnenia.connect.quizrevamp.model.create.MarkingScheme

/** The marks of a quiz per question type. */
class RespMarkingScheme {
    var markingScheme: List<MarkingScheme?>? = null
}
