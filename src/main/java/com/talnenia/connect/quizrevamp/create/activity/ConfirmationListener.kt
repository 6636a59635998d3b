package com.talnenia.connect.quizrevamp.create.activity

import android.content.Intent
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.quizrevamp.preview.activity.QuizQuestionPreviewActivity

/** Confirming (1) that every question is added leads to the quiz's preview, where the next step is its marking scheme. */
class ConfirmationListener(private val activity: AddQuizQuestionsActivity) : EventListeners {
    override fun click(pos: Int) {
        if (pos == 1) {
            activity.startActivity(Intent(activity, QuizQuestionPreviewActivity::class.java).putExtra("quizid", activity.quizId))
            activity.finish()
        }
    }
}
