/*
 * Shows the subtopics of one chapter as a list. onCreate reads the chapter id from the launching
 * Intent, asks DashBoardViewModel to load that chapter's subtopics, and then observes two LiveData
 * streams from it, one for results and one for error messages. Each result is copied into Chapters
 * objects so that ChapterAdapter can show it, and the progress bar is hidden once the list is set.
 */
package com.talnenia.connect.ui.parent.practice

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.data.model.analysis.Chapters
import com.talnenia.connect.ui.parent.practice.fullcourse.ChapterAdapter
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class SubtopicActivity : AppCompatActivity() {
    private lateinit var mAdapter: ChapterAdapter
    private val dashBoardViewModel: DashBoardViewModel by inject()
    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()
    private var chapterId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subtopic)
        // The launching Intent must carry a "chapterId" string extra; if it is missing, the !!
        // throws and the activity does not start.
        chapterId = intent.getStringExtra("chapterId")!!
        dashBoardViewModel.getSubtopicListData(chapterId)
        toolbarHelper.setToolbarBackButton(this, "Sub Topics",false)
        dashBoardViewModel.subtopicResultData().observe(this) {
            if (it != null) {

                // Only id and name are copied from each subtopic, and other Chapters fields keep
                // their defaults. An empty subTopics list still produces an empty adapter and
                // hides the progress bar.
                val le = mutableListOf<Chapters>()
                it.subTopics.forEach { topic ->
                    val chapter = Chapters()
                    chapter.id = topic.id
                    chapter.name = topic.name
                    le.add(chapter)
                }

                mAdapter = ChapterAdapter(le, this, "Subtopic")
                findViewById<RecyclerView>(com.connect.talnenia.R.id.subtopics_recycler).layoutManager =
                    LinearLayoutManager(this)
                findViewById<RecyclerView>(com.connect.talnenia.R.id.subtopics_recycler).adapter = mAdapter
                findViewById<ProgressBar>(com.connect.talnenia.R.id.progress).visibility = View.GONE

            }
        }

        // Non-null messages are shown through utils, and the progress bar stays visible after an
        // error.
        dashBoardViewModel.subjectError().observe(this) {
            if (it != null) {
                utils.showMessage(it)
            }
        }
    }
}
