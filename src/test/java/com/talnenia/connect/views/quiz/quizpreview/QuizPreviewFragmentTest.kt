package com.talnenia.connect.views.quiz.quizpreview

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/**
 * The store's course page previews a quiz: the sheet shows its first question with that question's options,
 * and Next/Previous step through the questions without passing either end. The course page is another area's, so the
 * sheet is shown on a plain host as that page shows it.
 */
@RunWith(RobolectricTestRunner::class)
class QuizPreviewFragmentTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun questionsArePreviewedOneByOne() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val preview = QuizPreviewFragment.newInstance(101)
        preview.show(host.supportFragmentManager, "preview")
        waitUntil("the first question") { preview.view != null && preview.questionsList.size == 3 }
        val view = preview.requireView()
        val position = view.findViewById<TextView>(ViewIds.tvQuestionPosition)
        assertEquals("Question 1", position.text.toString())
        assertEquals(3, view.findViewById<RecyclerView>(ViewIds.rvOptions).adapter!!.itemCount)

        view.findViewById<View>(ViewIds.btPrevious).performClick()
        assertEquals("Question 1", position.text.toString())
        view.findViewById<View>(ViewIds.btNext).performClick()
        view.findViewById<View>(ViewIds.btNext).performClick()
        view.findViewById<View>(ViewIds.btNext).performClick()
        assertEquals("Question 3", position.text.toString())
    }
}
