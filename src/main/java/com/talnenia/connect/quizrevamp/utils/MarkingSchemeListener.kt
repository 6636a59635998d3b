package com.talnenia.connect.quizrevamp.utils

/** The marks entered in the marking scheme sheet; applyToAll is its checkbox. */
interface MarkingSchemeListener {
    fun click(positive: Float, negative: Float, partial: Float, applyToAll: Boolean)
}
