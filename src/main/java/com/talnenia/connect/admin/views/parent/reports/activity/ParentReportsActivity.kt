/*
 * Lists the quizzes a single student has attempted, using the student id passed in the launching
 * Intent. The fetch starts in onCreate, before the observers are attached. The quiz list rebuilds
 * the adapter, the loader swaps the progress bar and list, and errors go to Utils.showError. The
 * data is loaded once per activity creation; nothing here triggers a reload.
 */
package com.talnenia.connect.admin.views.parent.reports.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.parent.RespFetchStudentAttemptedQuizzes
import com.talnenia.connect.admin.views.parent.reports.adapter.StudentAttemptedQuizAdapter
import com.talnenia.connect.admin.views.parent.reports.viewmodel.AdminReportsViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentReportsActivity: AppCompatActivity() {

    private val reportsViewModel by viewModel<AdminReportsViewModel>()
    private val utils: Utils by inject()

    /**
     * Stays empty unless the Intent carries a "student_id" extra.
     */
    var studentId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_reports)
        // If the extra is missing, no fetch is started, and the screen shows no data or loader
        // change from this activity.
        intent.getStringExtra("student_id")?.let {
            studentId = it
            reportsViewModel.fetchStudentAttemptedQuizzes(it)
        }
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_parent_toolbar).apply {
            findViewById<ImageButton>(ViewIds.ibBack).setOnClickListener {
                super.onBackPressed()
            }
            findViewById<TextView>(ViewIds.tvHeading).text = getString(R.string.reports)
        }
    }

    private fun setupObservers() {
        reportsViewModel.apply {
            // The response wraps the list in quizData, and a null quizData is treated as an empty
            // list.
            allStudentAttemptedQuizzesList.observe(this@ParentReportsActivity, Observer { allStudentsList ->
                setupStudentsRV(allStudentsList.quizData ?: emptyList())
            })
            fetchStudentAttemptedQuizzesLoader.observe(this@ParentReportsActivity, Observer { aBoolean ->
                findViewById<ProgressBar>(ViewIds.pbStudents).visibility = if (aBoolean) View.VISIBLE else View.GONE
                // When loading ends the list is shown, even if the result is empty.
                findViewById<RecyclerView>(ViewIds.rvStudents).visibility = if (aBoolean) View.GONE else View.VISIBLE
            })
            fetchStudentAttemptedQuizzesError.observe(this@ParentReportsActivity, Observer { error ->
                utils.showError(error)
            })
        }
    }

    private fun setupStudentsRV(result: List<RespFetchStudentAttemptedQuizzes.QuizData>) {
        // Unlike the messages screen, an empty result only shows the no-item layout; the list's
        // visibility is left to the loader observer.
        findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = if (result.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built on each update, and the listeners get the same list and this
        // activity.
        findViewById<RecyclerView>(ViewIds.rvStudents).adapter = StudentAttemptedQuizAdapter(result, StudentAttemptedQuizListeners(result, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        reportsViewModel.disposeElements()
    }
}
