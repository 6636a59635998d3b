/*
 * Builds a finished legacy attempt through the app's own Retrofit service, then opens the chapter
 * analysis for Mechanics and the concept analysis of its first chapter. finishAttempt must run
 * before the screens, because it leaves the attempt id and quiz id in Prefs. Counts are shown as
 * right / answered. With Inertia right and Momentum wrong, Laws of Motion shows 1/2, Inertia 1/1
 * and Momentum 0/1.
 */
package com.talnenia.connect.ui.parent.analysis.depthanalysis

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonArray
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.row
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
 * The depth analysis of a finished legacy attempt: a subject's chapters with right / answered counts, and a
 * chapter's concepts (sub-topics), as the server computes them from the stored answers.
 */
@RunWith(RobolectricTestRunner::class)
class DepthAnalysisTest {
    /**
     * Set in start and stopped in stop. The token finishAttempt sends comes from this sign-in.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /** The student's answers to lquiz-1 as the engine sends them: Inertia right, Momentum wrong, Work right. */
    private fun finishAttempt() {
        // Every call below runs synchronously with execute and goes straight to the service, not
        // through any screen.
        val service = ApiUtils.getUserService()
        // Every call carries the same bearer header built from the token the sign-in stored.
        val token = "Bearer " + Prefs.getString("token", "")
        // Starting the attempt returns the attempt id that every later call carries. body()!!
        // fails the test at once if the server gives no body.
        val attempt = service.startLegacyAttempt(token, mapOf("quizId" to "lquiz-1")).execute().body()!!.get("attemptId").asString
        // Builds one stored response. The option ids go as a JSON array, which is empty when none
        // are passed. answer is added only when typed is given, as for the Numeric question.
        fun answer(question: String, type: String, vararg options: String, typed: String? = null) {
            val body = hashMapOf<String, Any>("attemptId" to attempt, "questionId" to question, "questionType" to type,
                "responseTime" to 20, "quizId" to "lquiz-1", "options" to JsonArray().apply { options.forEach { add(it) } })
            typed?.let { body["answer"] = it }
            // The response is not checked here. A refused answer would show up later as wrong
            // counts.
            service.storeLegacyResponse(token, body).execute()
        }
        answer("lq-1", "MCQ", "lq-1-a", "lq-1-c")
        answer("lq-2", "SCQ", "lq-2-d")
        answer("lq-3", "Numeric", typed = "10")
        // Finishing the attempt is what lets the server compute the analysis from the stored
        // answers.
        service.finishLegacyAttempt(token, mapOf("attemptId" to attempt)).execute()
        Prefs.putString("attempt_id", attempt)
        Prefs.putString("current_quiz_id", "lquiz-1")
    }

    @Test
    fun chaptersOfASubjectThenTheConceptsOfAChapter() {
        finishAttempt()
        val chapters = Robolectric.buildActivity(ChapterAnalysisActivity::class.java,
            Intent().putExtra("subject", "Mechanics")).setup().get()
        lateinit var list: RecyclerView
        // The list is captured as soon as it exists. The wait ends only when Mechanics has exactly
        // two chapters.
        waitUntil("the chapters") { chapters.findViewById<RecyclerView>(ViewIds.chapter_analysis_recycler)?.also { list = it }?.adapter?.itemCount == 2 }
        val names = (0 until 2).map { list.row(it).findViewById<TextView>(ViewIds.chapter_name).text.toString() }
        assertEquals(listOf("Laws of Motion", "Work and Energy"), names)
        // Row 0 is Laws of Motion. Inertia right and Momentum wrong give 1 right out of 2
        // answered.
        assertEquals("1/2", list.row(0).findViewById<TextView>(ViewIds.correctIncorrect).text.toString())
        list.row(0).performClick()

        // Built from the intent the chapter click started, so the concept screen receives that
        // chapter.
        val more = Robolectric.buildActivity(MoreAnalysisActivity::class.java, shadowOf(chapters).nextStartedActivity).setup().get()
        lateinit var concepts: RecyclerView
        waitUntil("the concepts") { more.findViewById<RecyclerView>(ViewIds.concepts_recycler)?.also { concepts = it }?.adapter?.itemCount == 2 }
        // Concept rows reuse the chapter row's ids for the name and the count, in the order
        // Inertia then Momentum.
        assertEquals(listOf("Inertia" to "1/1", "Momentum" to "0/1"), (0 until 2).map {
            concepts.row(it).findViewById<TextView>(ViewIds.chapter_name).text.toString() to
                concepts.row(it).findViewById<TextView>(ViewIds.correctIncorrect).text.toString()
        })
    }
}
