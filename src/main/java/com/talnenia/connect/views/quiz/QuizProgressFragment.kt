/*
 * Inflates the quiz progress layout. Once the view exists, it loads the saved question list from
 * Hawk under the key "quizquestion" into quizData and gives the progress RecyclerView a
 * five-column grid.
 */
package com.talnenia.connect.views.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.model.quiz.DataItem

class QuizProgressFragment : Fragment() {

var quizData: ArrayList<DataItem> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A value must already be stored under this key; the cast throws on null or a
        // non-ArrayList value, and element types are not checked at runtime.
        quizData = Hawk.get<Any>("quizquestion") as ArrayList<DataItem>
        val rv : RecyclerView = getView()!!.findViewById(ViewIds.rvQuizProgress)
        rv.layoutManager = GridLayoutManager(context, 5)
    }


}
