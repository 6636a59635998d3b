package com.talnenia.connect.quizrevamp.create.activity

import com.google.android.material.textview.MaterialTextView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.quizrevamp.model.create.MarkingScheme
import com.talnenia.connect.quizrevamp.utils.MarkingSchemeListener

/**
 * The marks chosen in the marking scheme sheet: with its checkbox ticked they become the scheme of every question that
 * follows, else only of the question being added.
 */
class MarkingSchemeCallback(private val activity: AddQuizQuestionsActivity) : MarkingSchemeListener {
    override fun click(positive: Float, negative: Float, partial: Float, applyToAll: Boolean) {
        val scheme = MarkingScheme().apply {
            this.positive = positive
            this.negative = negative
            this.partial = partial
        }
        if (applyToAll) {
            activity.markingScheme = scheme
            activity.tempMarking = false
        } else {
            activity.tempMarkingScheme = scheme
            activity.tempMarking = true
        }
        activity.findViewById<MaterialTextView>(ViewIds.tvMarks).text = "+$positive; $negative; $partial"
    }
}
