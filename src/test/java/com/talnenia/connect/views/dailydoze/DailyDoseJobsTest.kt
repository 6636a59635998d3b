package com.talnenia.connect.views.dailydoze

import com.talnenia.connect.AppSession
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Backend

/**
 * Question and concept of the day of the course the daily-dose hub keeps ("qodcourse"); opening
 * either records the day's activity on the server. Starts at the screens with the session a student login leaves.
 * Both layouts show the question (concept) and the empty state until the server answers: the waits are for the one
 * the answer hides.
 */
@RunWith(RobolectricTestRunner::class)
class DailyDoseJobsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    private fun intent(cls: Class<*>) = Intent(RuntimeEnvironment.getApplication(), cls)

    @Test
    fun questionOfTheDayIsShownAndRecorded() {
        Prefs.putString("qodcourse", "course-1")
        val activity = Robolectric.buildActivity(QuestionOfDayActivity::class.java, intent(QuestionOfDayActivity::class.java)).setup().get()
        waitUntil { activity.findViewById<View>(ViewIds.ll_noQuestionOfTheDay).visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.sc_questionOfDay).visibility)
        waitUntil { backend.store.all("dailyActivity").any { it.get("dailyDoseType").asInt == 2 } }
        assertEquals("course-1", backend.store.all("dailyActivity").first().get("course").asString)
    }

    @Test
    fun aCourseWithoutAQuestionShowsTheEmptyState() {
        Prefs.putString("qodcourse", "course-none")
        val activity = Robolectric.buildActivity(QuestionOfDayActivity::class.java, intent(QuestionOfDayActivity::class.java)).setup().get()
        waitUntil { activity.findViewById<View>(ViewIds.sc_questionOfDay).visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.ll_noQuestionOfTheDay).visibility)
    }

    @Test
    fun conceptOfTheDayIsShown() {
        Prefs.putString("qodcourse", "course-1")
        val activity = Robolectric.buildActivity(ConceptOfDayActivity::class.java, intent(ConceptOfDayActivity::class.java)).setup().get()
        waitUntil("the concept") { activity.findViewById<TextView>(ViewIds.tvTheory).text.toString() == "In uniform motion a body covers equal distances in equal times." }
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.ll_noConcept).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.sc_concept).visibility)
        waitUntil { backend.store.all("dailyActivity").any { it.get("dailyDoseType").asInt == 3 } }
    }
}
