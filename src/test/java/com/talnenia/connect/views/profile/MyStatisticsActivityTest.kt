/*
 * Checks the counts on the statistics screen after creating the activity behind them. The first
 * test inserts one accepted follow towards the student and expects one follower and no following.
 * The second answers a seeded doubt through the real doubt screens and answers one practice
 * question through AppSession. Only after both does it open the statistics screen, so the counts
 * it loads include all of that.
 */
package com.talnenia.connect.views.profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.views.doubt.BrowseDoubtsFragment
import com.talnenia.connect.views.doubt.DoubtsReplyActivity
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
 * "My Stats" shows the counts the server computes for the signed-in student: follows, the doubts asked and
 * answered, the practice done. Starts at the screens with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class MyStatisticsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun showsTheStudentsNameAndFollowCounts() {
        val follow = JsonObject()
        follow.addProperty("by", "user-student-3")
        follow.addProperty("to", "user-student")
        follow.addProperty("status", "accepted")
        // by is the follower and to is the one followed, as the 1 follower and 0 following below
        // bear out.
        backend.store.insert("follows", follow)

        val activity = Robolectric.buildActivity(MyStatisticsActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(ViewIds.tvUserName)
        // The name arriving marks the load as done, so the counts are read after it.
        waitUntil { name.text.toString() == "Sara Student" }
        assertEquals("1", activity.findViewById<TextView>(ViewIds.tvFollowersCnt).text.toString())
        assertEquals("0", activity.findViewById<TextView>(ViewIds.tvFollowingCnt).text.toString())
    }

    /** The two seeded doubts asked, one answered on the doubt's reply screen, one practice question answered. */
    @Test
    fun showsTheDoubtsAndPracticeTheStudentDid() {
        // A plain AppCompatActivity hosts the doubt fragment, and the reply screen's intent is
        // read from this host's shadow.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        val browse = BrowseDoubtsFragment().also { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        val doubts = browse.requireView().findViewById<RecyclerView>(ViewIds.rvBrowseDoubts)
        waitUntil("the doubts") { doubts.adapter?.itemCount == 2 }
        doubts.row(1).performClick()
        val reply = Robolectric.buildActivity(DoubtsReplyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        reply.findViewById<EditText>(ViewIds.et_enter_message).setText("Gravity slows it, stops it and pulls it back")
        reply.findViewById<View>(ViewIds.btUpload).performClick()
        // One item in the reply list means the answer was accepted and shown before the statistics
        // screen is opened.
        waitUntil("the answer") { reply.findViewById<RecyclerView>(ViewIds.rvReplyDoubts).adapter?.itemCount == 1 }

        // This answer is what tvAttempts and tvQuestion each count as 1 below.
        AppSession.answerOnePracticeQuestion(backend)

        val activity = Robolectric.buildActivity(MyStatisticsActivity::class.java).setup().get()
        val counts = { listOf(ViewIds.tvAsked, ViewIds.tvAnswered, ViewIds.tvAttempts, ViewIds.tvQuestion).map { activity.findViewById<TextView>(it).text.toString() } }
        // In the order of the ids: 2 asked (the seeded doubts), 1 answered (the reply above), and
        // 1 each for attempts and questions from the practice answer.
        waitUntil("the counts") { counts() == listOf("2", "1", "1", "1") }
    }
}
