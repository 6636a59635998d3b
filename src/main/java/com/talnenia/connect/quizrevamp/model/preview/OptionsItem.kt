package com.talnenia.connect.quizrevamp.model.preview

import java.io.Serializable

/**
 * An option of a quiz question; indexId and parentPosition, marked and delete are kept by the screens only. A new
 * option (the question form's empty rows) has id 0 and an empty value, which the form reads before anything is typed.
 */
class OptionsItem : Serializable {
    var id: Long? = 0
    var value: String? = ""
    var isCorrect: Boolean = false
    var correct: Boolean? = null
    var delete: Boolean = false
    @Transient var indexId: Long = 0
    @Transient var parentPosition: Int = 0
    @Transient var marked: Boolean = false
}
