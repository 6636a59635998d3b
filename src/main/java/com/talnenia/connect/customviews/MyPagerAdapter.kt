package com.talnenia.connect.customviews

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.Type
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuestionMCQFragment
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuestionNUMERICFragment
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuestionPASSAGEFragment
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuestionSCQFragment

/**
 * The legacy quiz player's pages: one question a page, numbered from 1, the fragment chosen by the
 * question's type (the types the analysis screen tells apart: MCQ, SCQ, Numeric, Passage). Multiple
 * choice pages get the passage bodies, so a passage's sub-question shows its passage.
 */
class MyPagerAdapter(
    fragmentManager: FragmentManager,
    private val questions: ArrayList<Question>,
    private val passageBodies: HashMap<String, Type>,
    private val responses: ArrayList<RespResumeQuiz>,
    private val attempted: ArrayList<String>
) : SmartFragmentStatePagerAdapter(fragmentManager) {

    override fun getCount(): Int = questions.size

    override fun getItem(position: Int): Fragment {
        val question = questions[position]
        val number = position + 1
        val last = number == questions.size
        return when (question.questionType) {
            "SCQ" -> QuestionSCQFragment.newInstance(question, number, last, responses, attempted)
            "Numeric" -> QuestionNUMERICFragment.newInstance(question, number, last, responses, attempted)
            "Passage" -> QuestionPASSAGEFragment.newInstance(question, number, last, responses, attempted)
            else -> QuestionMCQFragment.newInstance(question, number, last, responses, attempted, passageBodies)
        }
    }
}
