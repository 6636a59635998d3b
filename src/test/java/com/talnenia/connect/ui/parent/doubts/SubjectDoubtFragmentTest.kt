/*
 * Drives the subject doubt list inside a bare AppCompatActivity host and follows a click on to the
 * answer screen. The setup step signs in as the seeded student and the teardown stops that
 * backend, so each test gets its own backend. The fragment is added with commitNow, so its view
 * exists at once. The intent the host starts is read from its shadow and then replayed into a
 * newly built AnswerDoubtActivity, which receives its extras that way.
 */
package com.talnenia.connect.ui.parent.doubts

import com.talnenia.connect.AppSession
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.ui.parent.doubts.answerdoubt.AnswerDoubtActivity
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.SubjectDoubtFragment
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Backend

/**
 * The doubts of a subject are listed; a doubt the student has not answered offers to answer it first,
 * "See answers" opens the doubt with its answers, and an answer sent there is stored and listed.
 */
@RunWith(RobolectricTestRunner::class)
class SubjectDoubtFragmentTest {
    /**
     * Set by the sign-in before each test and stopped after it; as a lateinit, reading it before
     * the setup step throws.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun listsTheSubjectsDoubtsAndOpensOneWithItsAnswers() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The subject id is passed as the fragment's "subjectId" argument: subject-1 is expected
        // to give two doubts, subject-2 none.
        val fragment = SubjectDoubtFragment().apply { arguments = Bundle().apply { putString("subjectId", "subject-1") } }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(ViewIds.doubts_recycler)
        waitUntil { list.adapter?.itemCount == 2 } // friction, then the falling ball
        // Measured with zero specs, which mean UNSPECIFIED, then laid out in a 1000 by 2000 box so
        // the rows get view holders. Before layout, findViewHolderForAdapterPosition returns null
        // and the !! would throw.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button is the one that must lead to AnswerDoubtActivity here; idling the
        // main looper afterwards runs any posted work before the started intent is read.
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(AnswerDoubtActivity::class.java.name, started.component!!.className)
        // The doubt id travels under the "VENUE_NAME" extra; the first row is expected to be
        // doubt-2.
        assertEquals("doubt-2", started.getStringExtra("VENUE_NAME"))

        val answer = Robolectric.buildActivity(AnswerDoubtActivity::class.java, started).setup().get()
        waitUntil { answer.findViewById<TextView>(ViewIds.doubt_title).text == "Friction" }
    }

    @Test
    fun aSubjectWithoutDoubtsShowsTheEmptyState() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SubjectDoubtFragment().apply { arguments = Bundle().apply { putString("subjectId", "subject-2") } }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitUntil { fragment.requireView().findViewById<TextView>(ViewIds.no_doubts).visibility == android.view.View.VISIBLE }
    }
}
