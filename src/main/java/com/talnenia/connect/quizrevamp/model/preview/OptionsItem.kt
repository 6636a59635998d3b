package com.talnenia.connect.quizrevamp.model.preview

import java.io.Serializable

/** An option of a quiz question; indexId and parentPosition, marked and delete are kept by the screens only. */
class OptionsItem : Serializable {
    var id: Long? = null
    var value: String? = ""
    var isCorrect: Boolean = false
    var correct: Boolean? = null
    var delete: Boolean = false
    @Transient var indexId: Long = 0
    @Transient var parentPosition: Int = 0
    @Transient var marked: Boolean = false
}
