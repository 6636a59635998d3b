/*
 * Shows the quiz analysis screen for one quiz attempt, using the attempt and quiz ids passed in
 * the launching intent. onCreate registers LiveData observers on the injected reports view model
 * before it starts the toppers fetch and the subject analysis fetch. Each result is then handed to
 * its own setup method. Toppers data fills the summary counts and up to two rank cards with
 * percent rings. Subject analysis fills a snapping RecyclerView. The subject loader switches
 * between the progress frame and the scroll container, and onDestroy asks the view model to
 * dispose its elements.
 */
package com.talnenia.connect.admin.views.parent.reports.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.talnenia.connect.admin.model.parent.RespFetchQuizSubjectAnalysis
import com.talnenia.connect.admin.model.parent.RespFetchQuizTopper
import com.talnenia.connect.admin.views.parent.reports.adapter.QuizSubjectAnalysisAdapter
import com.talnenia.connect.admin.views.parent.reports.viewmodel.AdminReportsViewModel
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import kotlin.math.round
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Holds only the two ids read in onCreate; all displayed data comes from the view model's
 * LiveData.
 */
class AdminParentQuizAnalysisActivity : AppCompatActivity() {
    /**
     * Empty when the intent has no "attempt_id" extra, and the fetches still run with that empty
     * value.
     */
    private var attemptId: String = ""
    private var quizId: String = ""

    private val reportsViewModel: AdminReportsViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_parent_quiz_analysis)
        // A missing extra becomes an empty string rather than null, so the fetch calls always
        // receive a non-null String.
        attemptId = intent.getStringExtra("attempt_id") ?: ""
        quizId = intent.getStringExtra("quiz_id") ?: ""

        findViewById<View>(ViewIds.admin_parent_toolbar)
            .findViewById<ImageButton>(ViewIds.ibBack)
            .setOnClickListener {
                // Calls the superclass back handling directly from the toolbar button.
                super.onBackPressed()
            }

        findViewById<View>(ViewIds.admin_parent_toolbar)
            .findViewById<TextView>(ViewIds.tvHeading)
            .text = getString(R.string.quiz_analytics)

        // Observers are registered before the fetches start, so results delivered afterwards reach
        // the setup methods.
        setupObservers()

        // The two fetches are independent; each has its own result and error observers, and only
        // subject analysis drives the loader.
        reportsViewModel.fetchQuizToppers(attemptId)
        reportsViewModel.fetchQuizSubjectAnalysis(attemptId, quizId)
    }

    /**
     * Set up various live data observers like fetch quiz subject analysis, loader, error, etc.
     */
    private fun setupObservers() {
        reportsViewModel.quizToppersData.observe(this) {
            setupToppersData(it)
        }

        reportsViewModel.quizToppersDataError.observe(this) {
            // Toppers errors are only shown; the rank cards and summary keep whatever they held
            // before.
            utils.showError(it)
        }

        reportsViewModel.quizSubjectAnalysis.observe(this) {
            // A null emission becomes an empty list, so setupSubjectRV hides the subjects
            // container instead of failing.
            setupSubjectRV(it ?: listOf())
        }

        reportsViewModel.quizSubjectAnalysisLoader.observe(this) {
            // Exactly one of the progress frame and the scroll container is visible: the frame
            // while loading is true, the container otherwise.
            findViewById<FrameLayout>(ViewIds.flProgress).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<NestedScrollView>(ViewIds.nsvContainer).visibility =
                if (!it) View.VISIBLE else View.GONE
        }

        reportsViewModel.quizSubjectAnalysisError.observe(this) {
            utils.showError(it)
        }
    }

    /**
     * Setup container for Top 2 class toppers
     * @param data [RespFetchQuizTopper]
     */
    private fun setupToppersData(data: RespFetchQuizTopper) {
        // Quiz name
        findViewById<TextView>(ViewIds.tvQuizName).text = data.quizName

        // Total marks scored
        findViewById<TextView>(ViewIds.tvTotalMarksScored).text = "${
            TextUtils.removeTrailingZerosAfterDecimal(
                (data.userData?.settings?.totalMarks ?: 0.0)
            )
        }/${
            TextUtils.removeTrailingZerosAfterDecimal(
                (data.quizTotalMarks ?: 0.0)
            )
        }"

        // Unattempted question
        findViewById<TextView>(ViewIds.tvUnattemptedQuestions).text =
            "${(data.userData?.settings?.totalUnattempted ?: 0).toString()}"

        // Total correct question
        findViewById<TextView>(ViewIds.tvCorrectAnswers).text =
            "${data.userData?.settings?.totalCorrect ?: 0}/${data.totalQuestion ?: 0}"

        // Total incorrect question
        findViewById<TextView>(ViewIds.tvIncorrectAnswers).text =
            "${data.userData?.settings?.totalIncorrect ?: 0}/${data.totalQuestion ?: 0}"

        // This is true when toppersData is null, users is null, or users is empty; both rank cards
        // are then hidden and their fields are left unset.
        if (data.toppersData?.users.isNullOrEmpty()) {
            ViewUtils.hide(findViewById<LinearLayout>(ViewIds.llRank1Container))
            ViewUtils.hide(findViewById<LinearLayout>(ViewIds.llRank2Container))
        } else {
            // Rank 1 total score
            findViewById<TextView>(ViewIds.tvRank1TotalMarks).text = "${
                TextUtils.removeTrailingZerosAfterDecimal(
                    (data.toppersData?.users?.first()?.attemptId?.settings?.totalMarks
                        ?: 0.0)
                )
            }/${
                TextUtils.removeTrailingZerosAfterDecimal(
                    (data.quizTotalMarks ?: 0.0)
                )
            }"

            // Rank 1 correct answers
            findViewById<TextView>(ViewIds.tvRank1CorrectAnswers).text = "${
                (data.toppersData?.users?.first()?.attemptId?.settings?.totalCorrect ?: 0)
            }/${
                (data.totalQuestion ?: 0)
            }"

            // Rank 1 ticker score = total marks/total quiz marks
            val r1Percent = (data.toppersData?.users?.first()?.attemptId?.settings?.totalMarks
                ?: 0.0) * 100 / (data.quizTotalMarks ?: 0.0)
            // Percent is topper marks times 100 over quiz total, rounded; for example 37 of 60
            // gives 61.67, which rounds to 62 and shows "62%".
            val r1PRound = round(r1Percent)
            findViewById<TextView>(ViewIds.tvPercentRank1).text =
                "${TextUtils.removeTrailingZerosAfterDecimal(r1PRound)}%"
            // The ring receives the same rounded value as the label, truncated to Int.
            findViewById<CircularProgressIndicator>(ViewIds.cpiRank1).progress = r1PRound.toInt()


            // Rank 2 total score
            findViewById<TextView>(ViewIds.tvRank2TotalMarks).text = "${
                (TextUtils.removeTrailingZerosAfterDecimal(
                    (data.toppersData?.users?.getOrNull(1)?.attemptId?.settings?.totalMarks
                        ?: 0.0)
                ))
            }/${
                (TextUtils.removeTrailingZerosAfterDecimal(
                    (data.quizTotalMarks ?: 0.0)
                ))
            }"

            // Rank 2 correct answers
            findViewById<TextView>(ViewIds.tvRank2CorrectAnswers).text = "${
                (data.toppersData?.users?.getOrNull(1)?.attemptId?.settings?.totalCorrect ?: 0)
            }/${
                (data.totalQuestion ?: 0)
            }"

            // Rank 2 ticker score = total marks (obtained)/total quiz marks
            val r2Percent = (data.toppersData?.users?.getOrNull(1)?.attemptId?.settings?.totalMarks
                ?: 0.0) * 100 / ((data.quizTotalMarks ?: 0.0))
            // With a single topper, getOrNull(1) yields null, so rank 2 shows 0 marks, 0 correct
            // answers and 0% while its card stays visible.
            val r2RPercent = round(r2Percent)
            findViewById<TextView>(ViewIds.tvPercentRank2).text =
                "${TextUtils.removeTrailingZerosAfterDecimal(r2RPercent)}%"

            // The rank 2 ring is filled from the same rounded percent as its label.
            findViewById<CircularProgressIndicator>(ViewIds.cpiRank2).progress = r2RPercent.toInt()
        }
    }


    /**
     * Set up section wise subject analysis
     * @param list List<RespFetchQuizSubjectAnalysis>
     */
    private fun setupSubjectRV(list: List<RespFetchQuizSubjectAnalysis>) {
        // The list parameter is non-null here, so this check only tests for emptiness.
        findViewById<LinearLayout>(ViewIds.llSubjectsContainer).visibility =
            if (!list.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Each emission installs a new adapter, which replaces the previous list entirely.
        findViewById<RecyclerView>(ViewIds.rvSections).adapter =
            QuizSubjectAnalysisAdapter(list)
        // Attaching a PagerSnapHelper throws IllegalStateException if the RecyclerView already has
        // an OnFlingListener, so it is attached only when none is set yet.
        if (findViewById<RecyclerView>(ViewIds.rvSections).onFlingListener == null) {
            PagerSnapHelper().attachToRecyclerView(
                findViewById<RecyclerView>(ViewIds.rvSections)
            )
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model's elements are disposed each time the activity is destroyed, and onCreate
        // starts fresh fetches on the next creation.
        reportsViewModel.disposeElements()
    }
}
