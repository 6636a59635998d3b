/*
 * Follows FullCourseActivity to SubtopicActivity and on to the practice intent, replaying each
 * captured intent into the next screen. The course screen receives the "_id" and "name" extras
 * directly. Each hop checks the extras it passes: first the chapter id, then the sub-topic id and
 * the Subtopic practice type.
 */
package com.talnenia.connect.ui.parent.practice.fullcourse

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.practice.PracticeActivity
import com.talnenia.connect.ui.parent.practice.SubtopicActivity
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
 * A subject's full chapter list (opened with the extras the course card passes), a chapter's sub-topics, and
 * practising one of them.
 */
@RunWith(RobolectricTestRunner::class)
class FullCourseActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun chaptersThenSubtopicsThenPractice() {
        val course = Robolectric.buildActivity(FullCourseActivity::class.java,
            Intent().putExtra("_id", "subject-1").putExtra("name", "Mechanics")).setup().get()
        lateinit var chapters: RecyclerView
        // The recycler is looked up inside the condition, and ?. means its absence only keeps the
        // wait going; once found, it is kept for the row checks below.
        waitUntil("the chapters") { course.findViewById<RecyclerView>(ViewIds.chaptersRecyclerview)?.also { chapters = it }?.adapter?.itemCount == 2 }
        assertEquals("Laws of Motion", chapters.row(0).findViewById<TextView>(ViewIds.chapter_name).text.toString())
        chapters.row(0).findViewById<View>(ViewIds.view_concepts).performClick()
        val toSubtopics = shadowOf(course).nextStartedActivity
        // Camel-case "chapterId" here, unlike the "chapterid" key on the practice-details path.
        assertEquals("chapter-1", toSubtopics.getStringExtra("chapterId"))

        val subtopics = Robolectric.buildActivity(SubtopicActivity::class.java, toSubtopics).setup().get()
        val list = subtopics.findViewById<RecyclerView>(ViewIds.subtopics_recycler)
        waitUntil("the sub-topics") { list.adapter?.itemCount == 2 }
        // Sub-topic rows reuse the chapter_name id for their titles.
        assertEquals(listOf("Inertia", "Momentum"), (0 until 2).map { list.row(it).findViewById<TextView>(ViewIds.chapter_name).text.toString() })
        // Row 1, Momentum, is expected to carry subtopic-2.
        list.row(1).findViewById<View>(ViewIds.practice_concepts).performClick()
        val toPractice = shadowOf(subtopics).nextStartedActivity
        assertEquals(PracticeActivity::class.java.name, toPractice.component!!.className)
        assertEquals("subtopic-2", toPractice.getStringExtra("practice_topic_id"))
        assertEquals("Subtopic", toPractice.getStringExtra("practice_type"))
    }
}
