/*
 * Lists a quiz's attempts in ArchiveAttemptListActivity, built with the quiz id as an extra,
 * against a backend signed in as the student. The first test takes the quiz of the day so an
 * attempt exists. It then overwrites the stored attempt id, so the final check proves that
 * clicking a row writes that row's attempt id back. A quiz id with no attempts must make the
 * screen finish.
 */
package com.talnenia.connect.ui.parent.archive

import com.talnenia.connect.AppSession
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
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

/** A quiz's finished attempts are listed, and an attempt opens its own analysis; no attempts closes the list. */
@RunWith(RobolectricTestRunner::class)
class ArchiveAttemptListActivityTest {
    /**
     * Set in start and stopped in stop, so each test has its own signed-in backend.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun anAttemptOpensItsAnalysis() {
        AppSession.takeQuizOfTheDay(0, listOf(0, 2), "20")
        val attempt = Prefs.getString("attempt_id", "")
        // A different value, so only the click can bring the real attempt id back.
        Prefs.putString("attempt_id", "another")
        val activity = Robolectric.buildActivity(ArchiveAttemptListActivity::class.java,
            Intent().putExtra("quiz_id", "quiz-daily-1")).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.archive_recycler_view)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Gives the list a fixed 1000 by 2000 size and lays it out, so the layout manager creates
        // view holders to look up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        val last = list.adapter!!.itemCount - 1
        // Scrolling and then laying out again binds the last row, which may be below the first
        // screenful. The assertion below expects this last row to be the attempt just taken.
        list.scrollToPosition(last); list.layout(0, 0, 1000, 2000)
        // The analysis icon, not the row itself, is what gets clicked.
        list.findViewHolderForAdapterPosition(last)!!.itemView.findViewById<ImageView>(ViewIds.showAnalysis).performClick()
        assertEquals(QuizAnalysisActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(attempt, Prefs.getString("attempt_id", ""))
    }

    @Test
    fun aQuizWithoutAttemptsClosesTheList() {
        val activity = Robolectric.buildActivity(ArchiveAttemptListActivity::class.java,
            Intent().putExtra("quiz_id", "no-such-quiz")).setup().get()
        // The empty list is known only after the server answers, so the test waits for the
        // activity to finish.
        waitUntil { activity.isFinishing }
    }
}
