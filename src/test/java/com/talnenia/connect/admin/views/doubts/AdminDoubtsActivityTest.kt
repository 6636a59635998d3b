/*
 * Drives the admin doubts screen against the signed-in Backend without seeding anything, so both
 * tests rely on the two doubts that backend already holds. One test finds a row by its text, then
 * checks its answer count and the intent it starts. The other walks the filter sheet through
 * Answered, Done with nothing changed, Clear All, and a subject plus chapter pick. A filter's
 * result shows in the list count, or, where the count stays the same, in the adapter being
 * replaced by a new one.
 */
package com.talnenia.connect.admin.views.doubts

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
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
 * The admin lists the students' doubts with the answers they have, opens one to answer, and narrows the list
 * with the filter sheet.
 */
@RunWith(RobolectricTestRunner::class)
class AdminDoubtsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun doubtsAreListedWithTheirAnswersAndARowOpensItsAnswerScreen() {
        val activity = Robolectric.buildActivity(AdminDoubtsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvAdminDoubts)
        waitUntil("the doubts") { (list.adapter?.itemCount ?: 0) > 0 }
        // Every position is bound and the row is chosen by its text, so the test does not depend
        // on the order the doubts arrive in.
        val row = (0 until list.adapter!!.itemCount).map { row(list, it) }
            .first { it.findViewById<TextView>(ViewIds.tvDoubtDescription).text.toString() == "Why does static friction exceed kinetic friction?" }
        assertEquals("1 answers", row.findViewById<TextView>(ViewIds.tvDoubtAnswers).text.toString()) // the faculty's
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AnswerDoubtActivity::class.java.name, next.component!!.className)
        // The doubt id travels under the adapter's own key constant, so the answer screen and this
        // check use the same name.
        assertEquals("doubt-2", next.getStringExtra(AdminDoubtAnswerAdapter.KEY_DOUBT_ID))
    }

    /**
     * Answered keeps the student's answered doubt alone, and the filter saved by the sheet is what Done sends again
     * when the sheet is reopened; a subject and chapter keep the student's doubts asked in them.
     */
    @Test
    fun filtersKeepTheStudentsDoubtsOfTheirKind() {
        val activity = Robolectric.buildActivity(AdminDoubtsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvAdminDoubts)
        // Waits for exactly two doubts, the full list, so the later counts start from a known
        // number.
        waitUntil("the doubts") { list.adapter?.itemCount == 2 }

        activity.findViewById<View>(ViewIds.btnFilterDoubts).performClick()
        // The sheet is looked up again for each click, after the looper has settled.
        filterSheet(activity).findViewById<View>(ViewIds.bt_filterDoubtsAnswerd).performClick()
        filterSheet(activity).findViewById<View>(ViewIds.bt_doubtFilterDone).performClick()
        waitUntil("the answered doubts") { list.adapter?.itemCount == 1 }
        assertEquals("Why does static friction exceed kinetic friction?",
            row(list, 0).findViewById<TextView>(ViewIds.tvDoubtDescription).text.toString())

        val answered = list.adapter
        activity.findViewById<View>(ViewIds.btnFilterDoubts).performClick()
        filterSheet(activity).findViewById<View>(ViewIds.bt_doubtFilterDone).performClick()
        // The count stays at 1 when the saved Answered filter is sent again, so only a new adapter
        // instance shows that the list reloaded.
        waitUntil("the doubts filtered again") { list.adapter !== answered }
        assertEquals(1, list.adapter?.itemCount)

        activity.findViewById<View>(ViewIds.btnFilterDoubts).performClick()
        // Clear All reloads the list without Done, and the wait expects all two doubts back.
        filterSheet(activity).findViewById<View>(ViewIds.bt_doubtFilterClearAll).performClick()
        waitUntil("all doubts") { list.adapter?.itemCount == 2 }

        // Kept for the same identity check, since the subject and chapter filter also leaves two
        // rows.
        val all = list.adapter
        activity.findViewById<View>(ViewIds.btnFilterDoubts).performClick()
        val sheet = filterSheet(activity)
        val subjects = sheet.findViewById<RecyclerView>(ViewIds.rv_filterSubjectList)
        val chapters = sheet.findViewById<RecyclerView>(ViewIds.rv_filterChapterList)
        // Both lists must hold their two entries before position 0 of each is tapped.
        waitUntil("the subjects and chapters") { subjects.adapter?.itemCount == 2 && chapters.adapter?.itemCount == 2 }
        subjects.row(0).performClick() // Mechanics
        chapters.row(0).performClick() // Laws of Motion
        sheet.findViewById<View>(ViewIds.bt_doubtFilterDone).performClick()
        waitUntil("the chapter's doubts") { list.adapter !== all }
        assertEquals(2, list.adapter?.itemCount)
    }

    private fun filterSheet(activity: AdminDoubtsActivity): View {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("Filter")!!.requireView()
    }

    /**
     * Binds the given position into a holder made for view type 0; it does not wait, so callers
     * must wait for the items first.
     */
    private fun row(list: RecyclerView, position: Int): View {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.itemView
    }
}
