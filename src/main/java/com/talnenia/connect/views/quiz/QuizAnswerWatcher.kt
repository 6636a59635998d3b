package com.talnenia.connect.views.quiz

import android.text.TextWatcher

/**
 * Watcher of a numeric answer field; afterDecimalLength holds the digits typed after the dot.
 */
abstract class QuizAnswerWatcher : TextWatcher {

    companion object {
        var afterDecimalLength = 0
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
