package com.talnenia.connect.admin.views.doubts

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import server.Backend

/**
 * The admin answers a student's doubt with text: the answer is stored with the doubt and the answers list shows it;
 * an empty answer is not sent. Starts at the screen (see AppSession).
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
    fun textAnswerIsStoredAndListed() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AnswerDoubtActivity::class.java).putExtra("doubt_id", "doubt-1")
        val activity = Robolectric.buildActivity(AnswerDoubtActivity::class.java, intent).setup().get()
        val answers = { activity.findViewById<RecyclerView>(R.id.rv_doubt_answers).adapter!!.itemCount }
        waitUntil { backend.log.any { it.endsWith("/doubts/details") } }

        activity.findViewById<ImageView>(R.id.bt_send_doubt_message).performClick()
        assertEquals("Answers is empty!", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.tv_doubt_answer).setText("Gravity pulls it back down")
        activity.findViewById<ImageView>(R.id.bt_send_doubt_message).performClick()

        waitUntil { answers() == 1 }
        val solutions = backend.store.first("doubts", "_id", "doubt-1").getAsJsonArray("solutions")
        assertEquals("Gravity pulls it back down", solutions[0].asJsonObject.get("solution").asString)
    }
}
