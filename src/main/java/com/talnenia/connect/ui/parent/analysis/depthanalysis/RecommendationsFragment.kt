/*
 * Builds up to four text recommendations for one chapter from subtopic analysis results.
 * onViewCreated takes the chapter name from the arguments, asks the view model to fetch the
 * analysis and observes its live data. For each result item it scans the responses whose chapter
 * matches, updates running maxima and the subtopic ids paired with them, then shows or hides each
 * of the four recommendation views. The maxima and ids are fragment fields that are never reset,
 * so a later emission carries on from the values an earlier one left.
 */
package com.talnenia.connect.ui.parent.analysis.depthanalysis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.analysis.EachChapter
import com.talnenia.connect.data.model.analysis.Response
import com.talnenia.connect.data.model.analysis.Subtopic
import com.talnenia.connect.data.model.analysis.SubtopicAnalysis
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import org.koin.android.ext.android.inject

class RecommendationsFragment : Fragment() {

    private val ARG_CAUGHT = "analysis_data"
    private val quizFetchViewModel by inject<QuizFetchViewModel>()
    /**
     * Running maxima, all starting at 0. Each is paired with the subjectN field that names the
     * subtopic which last raised it.
     */
    private var maxResponseTime = 0
    private var maxIncorrect = 0
    private var maxMarks = 0
    /**
     * subject1 to subject4 hold the subtopic ids shown in recommendations one to four. An empty
     * value means no subtopic has set it yet.
     */
    private var subject1 = ""
    private var subject2 = ""
    private var subject3 = ""
    private var subject4 = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recommendations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment was created without arguments. A missing chapter string
        // only fails later, at concept!!, when a response is compared.
        val concept = arguments!!.getString(ARG_CAUGHT)
        // Starts the fetch first. The result then arrives through the live data observed below,
        // tied to this fragment's lifecycle.
        quizFetchViewModel.getSubtopicAnalysis()
        quizFetchViewModel.getSubtopicAnalysisData().observe(this, { result: List<SubtopicAnalysis>? ->
            if (result != null) {
                for (item: SubtopicAnalysis in result) {
                    for (subject: Response in item.responses) {
                        // contentEquals compares the whole chapter text exactly, case included, so
                        // only responses for this chapter are scanned.
                        if (subject.chapter.contentEquals(concept!!)) {
                            for (subtopic: Subtopic in subject.subtopic) {
                                val eachChapter: EachChapter = EachChapter()
                                eachChapter.correct = subtopic.correct
                                eachChapter.inCorrect = subtopic.inCorrect
                                eachChapter.marks = subtopic.marks
                                eachChapter.id = subtopic.subtopic
                                eachChapter.responseTime = subtopic.responseTime
                                // Replaced only by a larger responseTime. It starts at 0, so the
                                // slowest subtopic is kept.
                                if (maxResponseTime < eachChapter.responseTime!!) {
                                    maxResponseTime = eachChapter.responseTime!!
                                    subject1 = eachChapter.id!!
                                }
                                // Replaced only by larger marks. At first that means marks above
                                // 0.
                                if (maxMarks < eachChapter.marks!!) {
                                    maxMarks = eachChapter.marks!!
                                    eachChapter.id?.let { subject2 = it }
                                }
                                // For example, 3 correct and 7 incorrect give a total of 10, so
                                // the check below computes 3/10*100 = 30.
                                val total = eachChapter.correct!! + eachChapter.inCorrect!!
                                // Flag subtopics answered correctly less than 40% of the time
                                if (fDiv(eachChapter.correct!!, total) * 100 < 40.00) {
                                    eachChapter.id?.let { subject3 = it }
                                }
                                // Keeps the highest inCorrect seen, starting from 0. A subtopic
                                // with no incorrect answers never sets subject4.
                                if (maxIncorrect < eachChapter.inCorrect!!) {
                                    maxIncorrect = eachChapter.inCorrect!!
                                    eachChapter.id?.let { subject4 = it }
                                }
                            }
                        }
                    }
                    // This block runs once per result item, inside the outer loop, so the texts
                    // reflect everything gathered up to that item. For example, 301 shows the text
                    // and 300 hides the view. Once a view is hidden, nothing here makes it visible
                    // again.
                    if (maxResponseTime > 300) {
                        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation1)
                            .text = "You took $maxResponseTime seconds in $subject1.You can improve on it."
                    } else {
                        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation1).visibility =
                            View.GONE
                    }


                    // maxMarks is above 0 only after some subtopic scored positive marks, and at
                    // that point subject2 names that subtopic.
                    if (maxMarks > 0) {
                        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation2)
                            .text = "You performed very good in  $subject2 keep working hard."
                    }else{
                        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation2).visibility =
                            View.GONE
                    }
                    // subject3 stays empty until some subtopic's correct share falls below 40%.
                    if (subject3.isNotEmpty()) {
                        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation3)
                            .text = "You might improve a bit on $subject3 by reading more concepts"
                    }else{
                        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation3).visibility =
                            View.GONE
                    }
                    // maxIncorrect is above 0 only if some matching subtopic had at least one
                    // incorrect answer.
                    if (maxIncorrect>0){
                        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation4)
                            .text = "Most of the questions in $subject4 didn't go well you can improve on this by reading more."
                    }else{
                        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation4).visibility =
                            View.GONE
                    }
                }
            }
        })

        quizFetchViewModel.subjectAnalysisError().observe(this) { result: String? -> }
    }

    /**
     * Converts both values to Double so the quotient keeps its fraction. For example, 3 and 10
     * give 0.3, where integer division would give 0.
     */
    private fun fDiv(a: Int, b: Int): Double {
        return a.toDouble() / b.toDouble()
    }

}
