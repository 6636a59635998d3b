/*
 * Shows a student search screen: typing a name runs a student search in the view model, and while
 * the field is blank it shows the reports already received. onCreate inflates the layout, wires
 * the search field, then observes the view model's LiveData for student results, received reports,
 * their loading flags and report errors. Each list emission rebuilds its RecyclerView adapter and
 * toggles empty-state views. Reports are fetched again on every resume, and the view model's
 * resources are released in onDestroy. Tapping a student opens that student's reports; tapping a
 * report opens either a quiz analysis or a message thread.
 */
package com.talnenia.connect.admin.views.parent.reports.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.model.parent.RespFetchAllParentMessages
import com.talnenia.connect.admin.model.parent.RespSearchStudentByName
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.parent.messages.activity.ParentMessageThreadActivity
import com.talnenia.connect.admin.views.parent.reports.adapter.ParentReportAdapter
import com.talnenia.connect.admin.views.parent.reports.adapter.StudentSearchAdapter
import com.talnenia.connect.admin.views.parent.reports.viewmodel.AdminReportsViewModel
import com.talnenia.connect.utils.Utils

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ReportsStudentSearchActivity : AppCompatActivity() {

    /**
     * Koin supplies the view model, tied to this activity's lifecycle, so observers and fetches
     * below all share one instance.
     */
    private val reportsViewModel by viewModel<AdminReportsViewModel>()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reports_student_search)
        // Both setup steps look up views from the inflated layout, so setContentView must run
        // first.
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(com.connect.talnenia.R.id.admin_parent_toolbar)
            .findViewById<ImageButton>(com.connect.talnenia.R.id.ibBack)
            .setOnClickListener {
                // Calls the superclass back handling directly, which normally finishes this
                // screen.
                super.onBackPressed()
            }

        findViewById<View>(com.connect.talnenia.R.id.admin_parent_toolbar)
            .findViewById<TextView>(com.connect.talnenia.R.id.tvHeading).text =
            getString(R.string.reports)

        val etSearch = findViewById<EditText>(com.connect.talnenia.R.id.etSearch)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke sends the trimmed text to the view model; nothing here delays or
                // batches the calls.
                reportsViewModel.setSearchText(text.toString().trim())
                // The visibility checks use the untrimmed text, but isNotBlank ignores whitespace;
                // typing "  " sends "" and keeps the report container visible.
                findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStudents).visibility =
                    if (text.toString().isNotBlank()) View.VISIBLE else View.GONE
                findViewById<ConstraintLayout>(com.connect.talnenia.R.id.clReportContainer).visibility =
                    if (text.toString().isNotBlank()) View.GONE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setupObservers() {
        reportsViewModel.studentSearchList.observe(this, Observer {
            // A null emission is treated as an empty list.
            setupStudentsRV(it ?: listOf())
        })

        // While loading, the student list is hidden; when loading ends it is shown again, even if
        // the list is empty, until setupStudentsRV hides it.
        reportsViewModel.studentSearchListLoader.observe(this, Observer {
            findViewById<ProgressBar>(com.connect.talnenia.R.id.pbStudents).visibility =
                if (it) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStudents).visibility =
                if (it) View.GONE else View.VISIBLE
        })

        reportsViewModel.receivedReports.observe(this, Observer {
            setupReportsRV(it ?: listOf())
        })

        reportsViewModel.receivedReportsLoader.observe(this, Observer {
            findViewById<ProgressBar>(com.connect.talnenia.R.id.pbReports).visibility =
                if (it) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvReports).visibility =
                if (it) View.GONE else View.VISIBLE
        })

        reportsViewModel.receivedReportsError.observe(this, Observer {
            // Only report errors are observed here; student search errors have no observer in this
            // class.
            utils.showError(it)
        })
    }

    private fun setupStudentsRV(students: List<RespSearchStudentByName>) {
        // The no-results message appears only for an empty result while the field has text, so
        // clearing the field does not show it.
        findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility =
            if (students.isEmpty() && findViewById<EditText>(com.connect.talnenia.R.id.etSearch).text.toString()
                    .isNotBlank()
            ) View.VISIBLE else View.GONE

        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStudents).visibility =
            if (students.isEmpty()) View.GONE else View.VISIBLE

        // A new adapter is built for every emission instead of updating the existing one.
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStudents).adapter =
            StudentSearchAdapter(students, object : EventListeners {
                override fun click(pos: Int) {
                    // The students list captured by this listener is the one the adapter was built
                    // from, so pos indexes the right entry.
                    startActivity(
                        Intent(
                            this@ReportsStudentSearchActivity,
                            ParentReportsActivity::class.java
                        )
                            .putExtra("student_id", students[pos]._id)
                    )
                }
            })
    }

    private fun setupReportsRV(reports: List<RespFetchAllParentMessages>) {
        // An empty report list shows the first-report placeholder and hides both the list and its
        // label; any report flips all three.
        findViewById<LinearLayout>(com.connect.talnenia.R.id.llFirstReport).visibility =
            if (reports.isEmpty()) View.VISIBLE else View.GONE

        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvReports).visibility =
            if (reports.isEmpty()) View.GONE else View.VISIBLE

        findViewById<TextView>(com.connect.talnenia.R.id.tvReportsLabel).visibility =
            if (reports.isEmpty()) View.GONE else View.VISIBLE

        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvReports).adapter =
            ParentReportAdapter(reports, object : DualEventListeners {
                override fun click(position: Int, typeOfClick: Int) {
                    // Type 1 opens the quiz analysis for that attempt, type 2 opens the message
                    // thread; any other value does nothing.
                    when (typeOfClick) {
                        1 -> {
                            startActivity(
                                Intent(this@ReportsStudentSearchActivity, AdminParentQuizAnalysisActivity::class.java)
                                    .putExtra("quiz_id", reports[position].quizId)
                                    .putExtra("attempt_id", reports[position].attemptId)
                            )
                        }
                        2 -> {
                            startActivity(
                                Intent(
                                    this@ReportsStudentSearchActivity,
                                    ParentMessageThreadActivity::class.java
                                )
                                    .putExtra("thread_id", reports[position]._id)
                                    .putExtra("receiver_id", reports[position].askedTo?._id)
                                    .putExtra("receiver_name", reports[position].askedTo?.name)
                                    .putExtra("is_report", true)
                            )
                        }
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a thread or analysis screen reloads the
        // reports.
        reportsViewModel.fetchReports()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called as the activity is destroyed, including on configuration changes, even though the
        // view model itself may outlive this instance.
        reportsViewModel.disposeElements()
    }
}
