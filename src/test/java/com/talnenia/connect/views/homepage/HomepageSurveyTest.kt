/*
 * Runs the student home alongside a separate survey server and follows the survey it triggers. The
 * home hands the SDK the student's traits and starts SurveyActivity; the test then opens that
 * intent itself, answers with the first option and submits. The traits are read back from the
 * SDK's PersistenceManager, and the answer from what the survey server received. Both servers are
 * started in setup and stopped in teardown.
 */
package com.talnenia.connect.views.homepage

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talsano.surveys.PersistenceManager
import com.talsano.surveys.R
import com.talsano.surveys.presentation.base.SurveyActivity
import com.talsano.surveys.server.TalsanoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The survey SDK: the student home starts the SDK with the student's traits,
 * the survey targeted at that screen is shown, and an answer reaches the survey configuration server. The admin
 * (AdminHomePageActivity) and parent (ParentDashboardActivity) homes make the same two calls with the same traits.
 */
@RunWith(RobolectricTestRunner::class)
class HomepageSurveyTest {
    private lateinit var backend: Backend
    /**
     * The survey server is separate from the app backend, so each one is stopped on its own.
     */
    private lateinit var surveys: TalsanoServer

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        surveys = TalsanoServer.start()
    }

    @After
    fun stop() {
        surveys.stop()
        backend.stop()
    }

    @Test
    fun studentHomeShowsItsSurveyAndSendsTheAnswer() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(HomepageActivity::class.java).setup()

        var shown: Intent? = null
        waitUntil("the home survey") {
            // The application's queue may hold other launches made by the home; these are taken
            // off and dropped until a SurveyActivity intent appears or the queue empties, and the
            // wait then retries.
            var next = shadowOf(app).nextStartedActivity
            while (next != null && next.component?.className != SurveyActivity::class.java.name) {
                next = shadowOf(app).nextStartedActivity
            }
            shown = next
            next != null
        }
        val traits = PersistenceManager(app).loadTraits().associate { it.key to it.value }
        assertEquals("user-student", traits["userId"])
        assertEquals("Sara Student", traits["firstName"])
        assertEquals("org-1", traits["orgId"])
        assertEquals("1", traits["role"])

        // Robolectric only records the survey intent, so the test builds the activity from it.
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, shown).setup().get()
        assertEquals("How useful is the app for your studies?",
            survey.findViewById<TextView>(R.id.talsano_question_title).text.toString())
        val options = survey.findViewById<RecyclerView>(R.id.options)
        // Options only appear as children after this layout pass; the first child is the option
        // that gets clicked.
        options.measure(0, 0)
        options.layout(0, 0, 1000, 2000)
        options.getChildAt(0).performClick()
        survey.findViewById<View>(R.id.talsano_submit).performClick()

        waitUntil("the answer on the survey server") { surveys.answers().isNotEmpty() }
        val sent = surveys.answers()[0]
        // The answer must name the survey, the student and the chosen option's answer id.
        assertEquals("home-feedback", sent.get("surveyId").asString)
        assertEquals("user-student", sent.get("userId").asString)
        assertEquals(111, sent.getAsJsonArray("answers")[0].asJsonObject.get("questionAnswerId").asLong)
    }
}
