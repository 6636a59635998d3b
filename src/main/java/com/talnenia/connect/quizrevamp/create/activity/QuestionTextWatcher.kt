package com.talnenia.connect.quizrevamp.create.activity

import android.text.Editable
import android.text.TextWatcher

/** Keeps a question's text from starting with blank space, which the question check treats as empty. */
class QuestionTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (!s.isNullOrEmpty() && s[0].isWhitespace()) s.delete(0, 1)
    }
}
