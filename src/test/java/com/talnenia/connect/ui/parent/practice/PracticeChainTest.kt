/*
 * Walks the practice screens one hop at a time. Each click's intent is taken from the current
 * activity's shadow, its target class or extras are asserted, and it is then replayed into a newly
 * built activity. The practice tab is a PracticeFragment inside a bare host.
 * PracticeDetailsActivity, PracticeSubTopicActivity and ReferenceMaterialActivity then receive
 * only what the previous screen put into its intent, and the practice intent is only checked.
 * Every list is polled through the count helper until the seeded number of rows is there.
 */
package com.talnenia.connect.ui.parent.practice

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
 * The practice tab of the seeded student (batch -> its course -> subjects), a subject's chapters,
 * a chapter's sub-topics, practising a sub-topic, and the sub-topic's reference material; a chapter without
 * sub-topics shows the empty state.
 */
@RunWith(RobolectricTestRunner::class)
class PracticeChainTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Yields 0 while no adapter is set, so the wait conditions can be evaluated before the list is
     * bound.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    @Test
    fun batchCourseSubjectChapterSubtopicToPracticeAndReference() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tab = PracticeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        tab.setMenuVisibility(true) // as the home pager does when the tab is shown
        val courses = tab.requireView().findViewById<RecyclerView>(ViewIds.courses_recycler)
        waitUntil("the batch's courses") { courses.count() == 1 }
        courses.row(0).performClick()
        val subjects = tab.requireView().findViewById<RecyclerView>(ViewIds.rv_chList)
        waitUntil("the course's subjects") { subjects.count() == 2 }
        assertEquals("Mechanics", subjects.row(0).findViewById<TextView>(ViewIds.tv_subject).text.toString())
        subjects.row(0).findViewById<View>(ViewIds.btContinue).performClick()
        // nextStartedActivity removes the intent it returns, so each started activity is read
        // once.
        val toChapters = shadowOf(host).nextStartedActivity
        assertEquals(PracticeDetailsActivity::class.java.name, toChapters.component!!.className)

        val chapters = Robolectric.buildActivity(PracticeDetailsActivity::class.java, toChapters).setup().get()
        val chapterList = chapters.findViewById<RecyclerView>(ViewIds.rvPracticeDetails)
        waitUntil("the chapters") { chapterList.count() == 2 }
        chapterList.row(0).findViewById<View>(ViewIds.btViewConcepts).performClick()
        val toSubtopics = shadowOf(chapters).nextStartedActivity
        // The chapter id travels under the lowercase key "chapterid"; the full-course screens use
        // "chapterId" instead.
        assertEquals("chapter-1", toSubtopics.getStringExtra("chapterid"))

        val subtopics = Robolectric.buildActivity(PracticeSubTopicActivity::class.java, toSubtopics).setup().get()
        val subtopicList = subtopics.findViewById<RecyclerView>(ViewIds.rvSubTopicName)
        waitUntil("the sub-topics") { subtopicList.count() == 2 }
        // The heading is the name of chapter-1, the chapter whose sub-topics are listed.
        assertEquals("Laws of Motion", subtopics.findViewById<TextView>(ViewIds.tvTestHeading).text.toString())
        subtopicList.row(0).findViewById<View>(ViewIds.btPracticeSubtopic).performClick()
        val toPractice = shadowOf(subtopics).nextStartedActivity
        assertEquals(PracticeActivity::class.java.name, toPractice.component!!.className)
        assertEquals("subtopic-1", toPractice.getStringExtra("practice_topic_id"))
        assertEquals("Subtopic", toPractice.getStringExtra("practice_type"))

        // Same row, second button. The practice intent was already taken, so the next started
        // activity is the reference screen's.
        subtopicList.row(0).findViewById<View>(ViewIds.btSubtopicViewConcept).performClick()
        val reference = Robolectric.buildActivity(ReferenceMaterialActivity::class.java, shadowOf(subtopics).nextStartedActivity).setup().get()
        waitUntil("the reference videos") {
            // The ?. makes the condition false rather than throwing while the container is absent.
            reference.findViewById<LinearLayout>(ViewIds.llReferences)?.childCount == 1
        }
        assertEquals("Inertia explained", (reference.findViewById<LinearLayout>(ViewIds.llReferences).getChildAt(0) as TextView).text)
    }

    @Test
    fun aChapterWithoutSubtopicsShowsTheEmptyState() {
        // Built straight from a "chapterid" extra for chapter-2, which has no sub-topics, without
        // passing through the earlier screens.
        val subtopics = Robolectric.buildActivity(PracticeSubTopicActivity::class.java,
            Intent().putExtra("chapterid", "chapter-2")).setup().get()
        // The hidden list is what the test waits on; the empty-state layout is checked once that
        // holds.
        waitUntil("the empty state") { subtopics.findViewById<View>(ViewIds.rvSubTopicName).visibility == View.GONE }
        assertEquals(View.VISIBLE, subtopics.findViewById<View>(ViewIds.ll_noSubTopic).visibility)
    }
}
