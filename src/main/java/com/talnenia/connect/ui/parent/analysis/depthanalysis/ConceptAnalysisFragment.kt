/*
 * Lists the subtopics of one chapter, where the chapter name is passed as a fragment argument.
 * After requesting subtopic analysis, it handles each non-null emission by walking every item's
 * responses. For each response whose chapter matches the argument, it turns every subtopic into an
 * EachChapter row. The rows go into a new ChapterAnalysisAdapter with a click handler that does
 * nothing, and that adapter is attached to the concepts recycler.
 */
package com.talnenia.connect.ui.parent.analysis.depthanalysis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.data.model.analysis.EachChapter
import com.talnenia.connect.data.model.analysis.Response
import com.talnenia.connect.data.model.analysis.Subtopic
import com.talnenia.connect.ui.parent.analysis.fullanalysis.adapters.ChapterAnalysisAdapter
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel

import org.koin.android.ext.android.inject

class ConceptAnalysisFragment : Fragment() {

    private val quizFetchViewModel by inject<QuizFetchViewModel>()
    private lateinit var chapterIndividualAdapter: ChapterAnalysisAdapter
    /**
     * Reading uses this key and writing uses ARG_CAUGHT, so the two strings must stay equal or the
     * argument comes back null.
     */
    private val argCaught = "analysis_data"
    /**
     * This list is reused across emissions and handed to each new adapter.
     */
    private val topicList: MutableList<EachChapter> = ArrayList()

    companion object {
        private val ARG_CAUGHT = "analysis_data"
        fun newInstance(caught: String): ConceptAnalysisFragment {
            val args = Bundle()
            args.putString(ARG_CAUGHT, caught)
            val fragment = ConceptAnalysisFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_concept_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be created through `newInstance`, because `!!` throws when there are
        // no arguments.
        val currentArgument = arguments!!
        val currentStringValue: String? = currentArgument.getString(argCaught)

        quizFetchViewModel.getSubtopicAnalysis()

        quizFetchViewModel.getSubtopicAnalysisData().observe(this, Observer {
            if (it != null) {
                topicList.clear()
                it.forEach { eachItem ->

                    val chapterList: List<Response> = eachItem.responses
                    // `currentStringValue!!` throws if the argument is missing. `contentEquals`
                    // needs an exact, case-sensitive match, and several responses naming the same
                    // chapter all add their subtopics.
                    chapterList.forEach { eachChapter: Response ->

                        if (eachChapter.chapter.contentEquals(currentStringValue!!)) {

                            val subtopicsList = eachChapter.subtopic
                            subtopicsList.forEach { eachSubtopic: Subtopic ->
                                val correct = eachSubtopic.correct
                                val incorrect = eachSubtopic.inCorrect
                                val marks = eachSubtopic.marks
                                val subtopic = eachSubtopic.subtopic
                                val responseTime = eachSubtopic.responseTime



                                // This row shadows the outer `eachItem`. The subtopic name is
                                // stored in its `id` field, which the adapter uses as the row
                                // label.
                                val eachItem = EachChapter()
                                eachItem.correct = correct
                                eachItem.inCorrect = incorrect
                                eachItem.marks = marks
                                eachItem.id = subtopic
                                eachItem.responseTime = responseTime

                                // topicList is a field; it is cleared at the start of each
                                // emission, so only the latest emission's rows are kept.
                                topicList.add(eachItem)
                            }

                        }

                    }
                }
                // The adapter and layout manager are rebuilt on every emission instead of being
                // updated.
                chapterIndividualAdapter = ChapterAnalysisAdapter(topicList) { _ ->
                }
                requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.concepts_recycler).layoutManager =
                    LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.concepts_recycler).adapter = chapterIndividualAdapter

            }
        })

        quizFetchViewModel.subjectAnalysisError().observe(this, Observer{})

    }

}
