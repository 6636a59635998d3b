/*
 * Shows the chapters of one subject, named by the "subject_name" argument. It reads the chapter
 * analysis list that ChapterAnalysisActivity stored with Hawk under "current_user_chapter" and
 * picks the entry for that subject. That entry's chapters are then bound to a recycler through
 * ChapterAnalysisAdapter. Tapping a chapter starts MoreAnalysisActivity, passing the chapter's id
 * under "chapter_name".
 */
package com.talnenia.connect.ui.parent.analysis.depthanalysis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.data.model.analysis.ChapterAnalysis
import com.talnenia.connect.ui.parent.analysis.fullanalysis.adapters.ChapterAnalysisAdapter
import com.talnenia.connect.utils.Utils

import org.koin.android.ext.android.inject

class IndividualChapterAnalysisFragment : Fragment() {

    private lateinit var chapterindividualAdapter: ChapterAnalysisAdapter
    private val utils: Utils by inject()
    /**
     * This key must match the literal that `newInstance` writes, or `currentSubject` is null and
     * the `!!` below throws.
     */
    private val subjectNameArg = "subject_name"
    private val chapterName = "chapter_name"

    companion object {
        private const val subjectName = "subject_name"

        fun newInstance(caught: String): IndividualChapterAnalysisFragment {
            val args = Bundle()
            args.putString("subject_name", caught)
            val fragment = IndividualChapterAnalysisFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_individual_chapter_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Depends on ChapterAnalysisActivity having called `Hawk.put` on this key before this
        // fragment's view is created.
        val usersChapterList: List<ChapterAnalysis> = Hawk.get("current_user_chapter")
        val currentArgument = arguments!!
        val currentSubject: String? = currentArgument.getString(subjectNameArg)

        // Last entry whose subject matches wins
        var setSubjectIndex = -1
        // `currentSubject!!` throws if the argument is absent, and the comparison is exact and
        // case-sensitive.
        for (i in usersChapterList.indices) {
            if (usersChapterList[i].subject.contentEquals(currentSubject!!)) {
                setSubjectIndex = i
            }
        }
        // When no subject matches, the recycler is left without an adapter and shows nothing.
        if (setSubjectIndex < 0) return


        // The click lambda receives the tapped row's item, and its `id` is used as the chapter
        // name.
        chapterindividualAdapter = ChapterAnalysisAdapter(usersChapterList[setSubjectIndex].chapters){
            var values = Bundle()
            values.putString(chapterName, it.id)
            // `context!!` assumes the fragment is still attached when the row is tapped.
            utils.startNewActivity(context!!, values, MoreAnalysisActivity::class.java)
        }
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.chapter_analysis_recycler).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.chapter_analysis_recycler).adapter =
            chapterindividualAdapter
    }

}
