/*
 * Shows the selected student's homework from ParentDashboardViewModel. Tapping a row fetches the
 * details of its first submission through ParentHomeworkViewModel. The returned details open a
 * dialog with the marks and one item per attached file, and tapping an item opens its URL in a
 * viewer. Errors from either view model are shown through Utils.
 */
package com.talnenia.parentmodule.ui.homework.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import com.talnenia.parentmodule.ui.homework.adapter.ParentHomeworkListAdapter
import com.talnenia.parentmodule.ui.homework.viewmodel.ParentHomeworkViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/** All homework of the selected student; "View submission" shows the submitted files, each opening in a viewer. */
class ParentHomeworkListActivity : ParentModuleBaseActivity() {

    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val homeworkViewModel: ParentHomeworkViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_homework_list)

        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text = getString(R.string.homework)

        dashboardViewModel.allHomeworkList.observe(this) { list ->
            findViewById<LinearLayout>(R.id.llNoItemError).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(R.id.rvHomeworks).adapter = ParentHomeworkListAdapter(list, object : EventListeners {
                override fun click(pos: Int) {
                    // Only the first submission is looked up. A row with no submission or no id
                    // does nothing.
                    list[pos].submissions?.firstOrNull()?._id?.let { homeworkViewModel.fetchSubmissionDetails(it) }
                }
            })
        }
        dashboardViewModel.fetchHomeworksError.observe(this) { utils.showError(it) }

        homeworkViewModel.submissionDetails.observe(this) { submission ->
            val files = submission.attachements ?: emptyList()
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.submission_marks, submission.marks ?: 0.0, submission.assignmentTotalMarks ?: 0.0))
                .setItems(files.map { it.name ?: it.url ?: "" }.toTypedArray()) { _, which ->
                    try {
                        // A missing URL is parsed as an empty string. If no app can handle the
                        // intent, the exception is caught and nothing opens.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(files[which].url ?: "")))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        homeworkViewModel.submissionDetailsError.observe(this) { utils.showError(it) }

        // Started after all observers are attached.
        dashboardViewModel.fetchAllHomework()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both view models hold their own requests, so each is disposed separately.
        dashboardViewModel.disposeElements()
        homeworkViewModel.disposeElements()
    }
}
