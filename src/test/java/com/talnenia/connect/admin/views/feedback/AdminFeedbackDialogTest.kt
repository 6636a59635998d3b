/*
 * Tests the admin feedback flow end to end: questions are fetched through the view model, shown in
 * the dialog, answered, and stored, after which a second fetch returns no questions.
 * `fetchQuestions` is called twice, once before answering and once after, so its result shows the
 * server's state each time. Moving on without an answer must store nothing.
 */
package com.talnenia.connect.admin.views.feedback

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.feedback.RespFetchAdminFeedbackV2
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackDialog
import com.talnenia.connect.admin.views.feedback.viewmodel.FeedbackViewModel
import com.talnenia.connect.admin.repository.AdminFeedbackRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Backend

/**
 * The admin home fetches the feedback questions (FeedbackViewModel.fetchAdminFeedbackV2, as the home calls it)
 * and shows AdminFeedbackDialog; the admin answers and the answers are stored, after which no questions come back.
 */
@RunWith(RobolectricTestRunner::class)
class AdminFeedbackDialogTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() {
        backend.stop()
    }

    /**
     * Builds a fresh view model each call, starts the fetch and polls until the LiveData holds a
     * response, so each call reflects the server's current state.
     */
    private fun fetchQuestions(): RespFetchAdminFeedbackV2 {
        val viewModel = FeedbackViewModel(AdminFeedbackRepository())
        viewModel.fetchAdminFeedbackV2()
        waitUntil { viewModel.respFetchAdminFeedbackV2().value != null }
        return viewModel.respFetchAdminFeedbackV2().value!!
    }

    @Test
    fun answeringTheQuestionsStoresTheFeedbackOnce() {
        val questions = fetchQuestions()
        assertEquals("How easy is it to manage your batches?", questions.questions!![0]!!.question)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The dialog is given the host activity and the fetched questions, then shown through the
        // host's fragment manager.
        val dialog = AdminFeedbackDialog(host, questions)
        dialog.show(host.supportFragmentManager, "Feedback")
        waitUntil { dialog.view != null }
        val view = dialog.requireView()

        // Pressing next with no option chosen only shows a toast; the empty response list below
        // proves nothing was sent.
        view.findViewById<MaterialButton>(R.id.btnNextQuestion).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(backend.store.all("feedbackResponses").isEmpty())

        val options = view.findViewById<RecyclerView>(R.id.rvFeedbackOptions)
        @Suppress("UNCHECKED_CAST")
        val adapter = options.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The options list is bound by hand into a fresh view-type-0 holder; clicking the row
        // bound at position 1 picks that option, which is stored as "Fair".
        val row = adapter.createViewHolder(options, 0)
        adapter.bindViewHolder(row, 1)
        row.itemView.performClick()
        view.findViewById<MaterialButton>(R.id.btnNextQuestion).performClick()

        // Waits for this exact toast text, since an earlier toast is already the latest one.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Thank you for your feedback" }
        val stored = backend.store.all("feedbackResponses").single().getAsJsonArray("responses")
        assertEquals("Fair", stored[0].asJsonObject["response"].asString)
        // Once answered, the server returns an empty question list, so the dialog would not be
        // offered again.
        assertTrue(fetchQuestions().questions!!.isEmpty())
    }
}
