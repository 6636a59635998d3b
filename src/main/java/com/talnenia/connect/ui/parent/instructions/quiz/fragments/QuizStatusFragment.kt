/*
 * Builds the question-status grid. It reads the stored question list from Hawk under "quiz_data"
 * and wraps each question's id in a QuestionNumber. When the "resumebar" preference is true, it
 * also loads saved responses under "resume_data". It passes these, with the injected DAO, to
 * QuizStatusAdapter shown in a five-column grid.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuestionNumber
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.persistance.dao.ApplicationDao
import kotlinx.android.synthetic.main.fragment_quiz_status.*
import org.koin.android.ext.android.inject

class QuizStatusFragment : Fragment() {

    private lateinit var mAdapter: QuizStatusAdapter


    /**
     * Koin supplies the DAO lazily on first access; the adapter uses it to look up each tile's
     * status.
     */
    private val applicationDao by inject<ApplicationDao>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quiz_status, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val quizList: List<Question> = Hawk.get("quiz_data")
        val listData: MutableList<QuestionNumber> = arrayListOf()
        // This stays an empty list when the preference is false. The adapter reads the same
        // preference and only touches the list when it is true.
        var listResumeData: ArrayList<RespResumeQuiz> = arrayListOf()
        if(Prefs.getBoolean("resumebar",false)) {
            listResumeData = Hawk.get("resume_data")
        }
        // The order of quizList is kept, so grid position i (label i+1) corresponds to
        // quizList[i].
        for (i in quizList) {
            val quesCommon=QuestionNumber()
            quesCommon.questionId = i.id
            listData.add(quesCommon)
        }
        // The click lambda is empty, so tapping a tile does nothing. context!! needs the fragment
        // to be attached at this point.
        mAdapter = QuizStatusAdapter(listData,applicationDao, listResumeData,context!!) {
        }
        // Five columns per row; for example, 12 questions lay out as rows of 5, 5 and 2.
        number_que.layoutManager = GridLayoutManager(context,5)
        number_que.adapter = mAdapter
    }

}
