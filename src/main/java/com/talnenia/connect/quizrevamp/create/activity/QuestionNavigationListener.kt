package com.talnenia.connect.quizrevamp.create.activity

import com.talnenia.connect.quizrevamp.utils.QuizEventListener

/** A question picked in the navigation sheet is opened in the form for editing. */
class QuestionNavigationListener(private val activity: AddQuizQuestionsActivity) : QuizEventListener {
    override fun click(pos: Int) {
        if (pos < activity.questionList.size) activity.prefillUI(pos) else activity.refreshUI()
    }
}
