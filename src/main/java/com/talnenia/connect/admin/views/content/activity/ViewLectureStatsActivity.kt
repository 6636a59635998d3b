/*
 * Shows the view log of a single lecture, identified by the "lectureid" extra. It sends one fetch
 * request, with the organization id from preferences, during onCreate. The result is shown in a
 * RecyclerView, or the empty-state view when there are no entries. The request is sent before the
 * observers are attached, and nothing fetches again later, so the screen loads once per creation.
 */
package com.talnenia.connect.admin.views.content.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.content.ReqFetchLectureLog
import com.talnenia.connect.admin.model.content.RespFetchLectureLogNew
import com.talnenia.connect.admin.views.content.adapter.VideoLectureLogAdapter
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class ViewLectureStatsActivity : AppCompatActivity() {
    private val contentViewModel: ContentViewModel by inject()
    private val utils: Utils by inject()
    private var lectureID: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_lecture_stats)
        findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text = getString(R.string.view_statistics)
        findViewById<LinearLayout>(com.connect.talnenia.R.id.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        // Defaults to an empty string when the extra is absent, and is still sent in the request.
        lectureID = intent.getStringExtra("lectureid") ?: ""
        contentViewModel.fetchLectureLog(
            ReqFetchLectureLog(
                Prefs.getString("my_organization",""),lectureID
            )
        )
        contentViewModel.fetchLectureLogResponse().observe(
            this
        ) { list ->
            list?.let { setRv(it) }
        }
        contentViewModel.contentError().observe(
            this
        ) {
            // Every content error shows the same fixed message and ignores the error's own text.
            utils.showError("Some error occurred")
        }
    }

    fun setRv(logList: List<RespFetchLectureLogNew>) {
        // For an empty list only the empty-state view is touched, so the RecyclerView keeps
        // whatever it showed before.
        if (logList.isEmpty()) {
            findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).isVisible = true
        } else {
            findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).isVisible = false
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvLectureLog).layoutManager =
                LinearLayoutManager(this)
            // Each call installs a fresh layout manager and an adapter over a mutable copy of the
            // list, so the observed list itself is not handed to the adapter.
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvLectureLog).adapter = VideoLectureLogAdapter(logList.toMutableList(),this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        contentViewModel.disposeElements()
    }
}
