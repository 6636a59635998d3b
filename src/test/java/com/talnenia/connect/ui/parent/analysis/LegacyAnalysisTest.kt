/*
 * Takes the quiz of the day through AppSession with fixed answers and follows its analysis. It
 * checks the summary screen's counts, the detailed list of three question rows and the review of
 * the wrong question. Each later activity is built from the intent the previous screen started, so
 * the screens run in the app's order and pass their extras along. Everything runs against a
 * backend signed in as the student.
 */
package com.talnenia.connect.ui.parent.analysis

import com.talnenia.connect.AppSession
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.ui.parent.analysis.fragments.HolderActivity
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The analysis of a finished legacy attempt (score, right and wrong counts, accuracy), its
 * question-wise view and the review of one question.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyAnalysisTest {
    /**
     * Set in start and stopped in stop, so the test has its own signed-in backend.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun summaryThenQuestionWiseAnalysisAndReview() {
        val summary = AppSession.takeQuizOfTheDay(0, listOf(0), "20") // newton right, velocity alone wrong, 20 right
        val score = summary.findViewById<TextView>(ViewIds.tvTotalScore)
        // +4 (SCQ) -1 (MCQ) +4 (Numeric); the layout's placeholder until the answer
        waitUntil("the score") { score.text.toString() == "7" }
        // Two right out of three questions gives 2 / 3 = 66.67% accuracy, shown with two decimals
        // and a percent sign.
        assertEquals("2", summary.findViewById<TextView>(ViewIds.tvCorrectQuestions).text.toString())
        assertEquals("1", summary.findViewById<TextView>(ViewIds.tvWrongQuestion).text.toString())
        assertEquals("66.67%", summary.findViewById<TextView>(ViewIds.tvpercent).text.toString())

        summary.findViewById<RelativeLayout>(ViewIds.btDetailedAnalysis).performClick()
        // Built from the intent the Detailed Analysis button started, so the detailed screen gets
        // the summary's extras.
        val detailed = Robolectric.buildActivity(DetailedAnalysisActivity::class.java, shadowOf(summary).nextStartedActivity).setup().get()
        lateinit var list: RecyclerView
        // The list is captured as soon as it exists. The wait ends only when the adapter holds all
        // three questions.
        waitUntil { detailed.findViewById<RecyclerView>(ViewIds.rvIndividualQuestions)?.also { list = it }?.adapter?.itemCount == 3 }
        val rows = list.adapter!!
        // Makes a fresh holder and binds row i into it instead of relying on layout, so rows off
        // screen can be checked too. View type 0 is used for every row.
        val row = { i: Int -> rows.createViewHolder(list, 0).also { rows.bindViewHolder(it, i) }.itemView }
        val icon = { i: Int -> shadowOf(row(i).findViewById<ImageView>(ViewIds.imgCorrect).drawable).createdFromResId }
        // The icons in question order match the summary: the first and third are right, the second
        // is wrong.
        assertEquals(listOf(R.drawable.ic_check_1, R.drawable.ic_x, R.drawable.ic_check_1), listOf(icon(0), icon(1), icon(2)))

        // The wrong MCQ row opens its review.
        row(1).performClick()
        val review = Robolectric.buildActivity(HolderActivity::class.java, shadowOf(detailed).nextStartedActivity).setup().get()
        // The review shows the -1 penalty of the wrong MCQ as a decimal.
        assertEquals("-1.0", review.findViewById<TextView>(ViewIds.marks_awarded).text.toString())
    }
}
