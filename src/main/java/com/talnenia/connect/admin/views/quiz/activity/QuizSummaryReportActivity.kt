/*
 * Shows a quiz's summary report as a stack of QuizReportFragment entries, with one fragment for
 * each report that AdminQuizViewModel publishes for the quiz. The observers are set up in onCreate
 * and the fetch runs in onResume, so each return to the screen reloads the report. When the view
 * model publishes an error, it appears as a short toast.
 */
package com.talnenia.connect.admin.views.quiz.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.quiz.fragment.QuizReportFragment
import com.talnenia.connect.admin.views.quiz.viewmodel.AdminQuizViewModel
import org.koin.android.ext.android.inject

class QuizSummaryReportActivity() : AppCompatActivity() {
    private val quizViewModel: AdminQuizViewModel by inject()

    private var quizId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_quiz_summary_report)


        if (intent != null) {
            // The quiz id is read from the "quiz id" extra; the !! throws if it is absent.
            quizId = intent.getStringExtra("quiz id")!!
        }

        findViewById<View>(ViewIds.toolbar_quizReport).findViewById<TextView>(
            ViewIds.tvAdminToolbarHeading
        )
            .setText("Summary Report")

        findViewById<View>(ViewIds.toolbar_quizReport).findViewById<ImageView>(
            ViewIds.button_back_toolbar
        )
            .setOnClickListener {
                onBackPressed()
            }


        quizViewModel.quizSummaryLiveData.observe(this) { reports ->
            // One QuizReportFragment per student's result, in place of those of an earlier fetch.
            val transaction = supportFragmentManager.beginTransaction()
            // Removal and addition happen in one transaction, so the old and new fragment sets
            // change over in a single commit.
            supportFragmentManager.fragments.filterIsInstance<QuizReportFragment>().forEach { transaction.remove(it) }
            reports.forEach { transaction.add(ViewIds.llQuizReports, QuizReportFragment.newInstance(it)) }
            transaction.commit()
        }
        quizViewModel.quizSummaryErrorLiveData.observe(this) {


            // Each error value the view model emits produces one short toast.
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the report is fetched again each time the screen comes back to
        // the foreground.
        quizViewModel.getQuizSummaryReport(quizId)

    }
}
