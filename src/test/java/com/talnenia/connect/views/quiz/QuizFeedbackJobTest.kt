package com.talnenia.connect.views.quiz

import com.talnenia.connect.AppSession
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R.id as ViewIds
import com.hsalf.smilerating.SmileRating
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import server.Backend

/**
 * After a quiz the student rates it with a smiley and a comment; the feedback reaches the server for the quiz
 * named in Prefs (feedbacktype / feedbackid, as the analysis screen leaves them). The sheet is shown on a plain host, as
 * the analysis screen shows it.
 */
@RunWith(RobolectricTestRunner::class)
class QuizFeedbackJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun ratingAndCommentAreSent() {
        Prefs.putString("feedbacktype", "quiz")
        Prefs.putString("feedbackid", "quiz-1")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = FeedBackBottomSheetFragment()
        sheet.show(host.supportFragmentManager, "feedback")
        shadowOf(Looper.getMainLooper()).idle()
        val view = sheet.requireView()
        (view.findViewById<SmileRating>(ViewIds.smile_rating).getChildAt(SmileRating.GREAT)).performClick()
        view.findViewById<EditText>(ViewIds.etFeedback).setText("Good questions")
        view.findViewById<View>(ViewIds.btSubmit).performClick()

        waitUntil { backend.store.all("feedback").isNotEmpty() }
        val stored = backend.store.all("feedback").last()
        assertEquals("5", stored.get("rating").asString)
        assertEquals("Good questions", stored.get("comment").asString)
        assertEquals("quiz-1", stored.get("feedbackableId").asString)
        assertEquals("user-student", stored.get("user").asString)
    }
}
