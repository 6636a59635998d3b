/*
 * Follows one answer from the admin side to the student side against a single Backend. The answer
 * screen is built from the intent that the admin list records. An empty send is checked before any
 * request is made, then a text send adds one answer. The session then switches to the student,
 * whose browse fragment is hosted in a plain activity and opens the reply screen for the same
 * doubt.
 */
package com.talnenia.connect.admin.views.doubts

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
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
import org.robolectric.shadows.ShadowToast
import server.Backend

/**
 * The admin answers a student's doubt with text, opened from the doubts list: the answers list shows it, and the
 * student finds it under the doubt in the browse tab; an empty answer is not sent. Starts at the screen (see AppSession).
 */
@RunWith(RobolectricTestRunner::class)
class AnswerDoubtActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() {
        backend.stop()
    }

    @Test
    fun textAnswerIsListedAndReachesTheStudent() {
        val doubts = Robolectric.buildActivity(AdminDoubtsActivity::class.java).setup().get()
        val list = doubts.findViewById<RecyclerView>(R.id.rvAdminDoubts)
        waitUntil("the doubts") { list.adapter?.itemCount == 2 }
        list.row(1).performClick() // the falling ball, not answered yet
        // Built from the intent the list recorded, so it carries the same extras a real click
        // would pass.
        val activity = Robolectric.buildActivity(AnswerDoubtActivity::class.java, shadowOf(doubts).nextStartedActivity).setup().get()
        // A lambda, so each check reads whatever adapter the screen holds at that moment; the !!
        // fails if none is set yet.
        val answers = { activity.findViewById<RecyclerView>(R.id.rv_doubt_answers).adapter!!.itemCount }
        // Nothing is sent until the screen has requested the doubt details.
        waitUntil { backend.log.any { it.endsWith("/doubts/details") } }

        activity.findViewById<ImageView>(R.id.bt_send_doubt_message).performClick()
        // The empty send is refused at once, so the toast can be read without waiting.
        assertEquals("Answers is empty!", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.tv_doubt_answer).setText("Gravity pulls it back down")
        activity.findViewById<ImageView>(R.id.bt_send_doubt_message).performClick()
        waitUntil { answers() == 1 }

        // Switches the session to the student while the same backend keeps the admin's answer.
        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val browse = BrowseDoubtsFragment()
        // commitNow adds the fragment before returning, so requireView has a view to read.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, browse).commitNow()
        val rows = browse.requireView().findViewById<RecyclerView>(R.id.rvBrowseDoubts)
        waitUntil("the student's doubts") { rows.adapter?.itemCount == 2 }
        // Position 1 is expected to be the same doubt the admin answered at position 1.
        rows.row(1).performClick()
        val reply = Robolectric.buildActivity(DoubtsReplyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val replies = reply.findViewById<RecyclerView>(R.id.rvReplyDoubts)
        waitUntil("the answers") { replies.adapter?.itemCount == 1 }
        assertEquals("Gravity pulls it back down", replies.row(0).findViewById<TextView>(R.id.tvReplyText).text.toString())
        // The reply is expected to carry the admin's display name, not the student's.
        assertEquals("Asha Admin", replies.row(0).findViewById<TextView>(R.id.tvReplyName).text.toString())
    }
}
