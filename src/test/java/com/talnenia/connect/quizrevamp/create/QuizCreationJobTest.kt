package com.talnenia.connect.quizrevamp.create

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.quiz.activity.AdminQuizActivity
import com.talnenia.connect.quizrevamp.create.activity.AddQuizQuestionsActivity
import com.talnenia.connect.quizrevamp.create.activity.QuizCreateInfoActivity
import com.talnenia.connect.quizrevamp.create.fragment.ConfirmationFragment
import com.talnenia.connect.quizrevamp.preview.activity.QuizQuestionPreviewActivity
import com.talnenia.connect.quizrevamp.settings.activity.QuizBatchSettingsActivity
import com.talnenia.connect.quizrevamp.settings.activity.QuizMarkingSchemeActivity
import com.talnenia.connect.quizrevamp.settings.activity.QuizPublishActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store
import java.util.Calendar

/**
 * The admin's quiz creation (job 59's "add manually"): quiz info, one numeric question, the preview, the marking
 * scheme, the batch timing for all batches, and publishing; each step's result is checked in the stored quiz.
 */
@RunWith(RobolectricTestRunner::class)
class QuizCreationJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() {
        backend.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun next(from: AppCompatActivity, what: String): Intent {
        var intent: Intent? = null
        waitUntil(what) { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    private fun pick(field: View, daysAhead: Int, hour: Int) {
        field.performClick()
        idle()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAhead) }
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(hour, 0)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun aQuizIsCreatedMarkedScheduledForAllBatchesAndPublished() {
        val quizzes = Robolectric.buildActivity(AdminQuizActivity::class.java).setup().get()
        quizzes.findViewById<View>(ViewIds.rlAddManually).performClick()
        val infoIntent = next(quizzes, "the quiz info screen")
        assertEquals(QuizCreateInfoActivity::class.java.name, infoIntent.component!!.className)

        val info = Robolectric.buildActivity(QuizCreateInfoActivity::class.java, infoIntent).setup().get()
        val courses = info.findViewById<Spinner>(ViewIds.spCourses)
        waitUntil("the institute's courses") { courses.adapter?.count == 1 }
        courses.measure(0, 0)
        courses.layout(0, 0, 1080, 100)
        idle()
        info.findViewById<View>(ViewIds.btStartQuizCreate).performClick()
        assertEquals("Please enter quiz name", ShadowToast.getTextOfLatestToast())
        info.findViewById<EditText>(ViewIds.etQuizName).setText("Algebra Basics")
        info.findViewById<EditText>(ViewIds.etDuration).setText("15")
        info.findViewById<View>(ViewIds.btStartQuizCreate).performClick()
        val questionsIntent = next(info, "the questions screen")
        val quiz = backend.store.first("adminQuizzes", "name", "Algebra Basics")
        assertEquals(15, quiz.get("duration").asInt)

        val questions = Robolectric.buildActivity(AddQuizQuestionsActivity::class.java, questionsIntent).setup().get()
        val type = questions.findViewById<Spinner>(ViewIds.spType)
        type.measure(0, 0)
        type.layout(0, 0, 1080, 100)
        type.setSelection(2)
        idle()
        questions.findViewById<EditText>(ViewIds.etQuestion).setText("What is 6 x 7?")
        questions.findViewById<EditText>(ViewIds.etEnterSolution).setText("42")
        questions.findViewById<View>(ViewIds.btAddQuestion).performClick()
        waitUntil("the stored question") { quiz.getAsJsonArray("questions").size() == 1 }
        waitUntil("the form for question 2") { questions.findViewById<android.widget.TextView>(ViewIds.tvQuestionCount).text.toString() == "Q2" }
        questions.findViewById<View>(ViewIds.btPreview).performClick()
        idle()
        questions.supportFragmentManager.fragments.filterIsInstance<ConfirmationFragment>().single()
            .requireView().findViewById<View>(ViewIds.btnConfirm).performClick()
        val previewIntent = next(questions, "the preview")
        assertEquals(QuizQuestionPreviewActivity::class.java.name, previewIntent.component!!.className)

        val preview = Robolectric.buildActivity(QuizQuestionPreviewActivity::class.java, previewIntent).setup().get()
        var markingIntent: Intent? = null
        waitUntil("the marking scheme screen") {
            preview.findViewById<View>(ViewIds.btNextStep).performClick()
            shadowOf(preview).nextStartedActivity?.also { markingIntent = it } != null
        }
        assertEquals(QuizMarkingSchemeActivity::class.java.name, markingIntent!!.component!!.className)

        val marking = Robolectric.buildActivity(QuizMarkingSchemeActivity::class.java, markingIntent).setup().get()
        // A question type needs positive marks.
        marking.findViewById<View>(ViewIds.btNextStep).performClick()
        assertEquals("Add positive marks for numeric", ShadowToast.getTextOfLatestToast())
        val rows = marking.findViewById<RecyclerView>(ViewIds.rvMarkingScheme)
        rows.measure(0, 0)
        rows.layout(0, 0, 1080, 2000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(ViewIds.etPositiveMarks).setText("4")
        marking.findViewById<View>(ViewIds.btNextStep).performClick()
        val settingsIntent = next(marking, "the batch settings")
        assertEquals(4.0, quiz.getAsJsonArray("markingScheme")[0].asJsonObject.get("positive").asDouble, 0.0)

        val settings = Robolectric.buildActivity(QuizBatchSettingsActivity::class.java, settingsIntent).setup().get()
        pick(settings.findViewById(ViewIds.tvSettingsStartDate), 1, 9)
        pick(settings.findViewById(ViewIds.tvSettingsEndDate), 1, 11)
        settings.findViewById<View>(ViewIds.btFinalStep).performClick()
        val publishIntent = next(settings, "the publish screen")
        assertEquals(QuizPublishActivity::class.java.name, publishIntent.component!!.className)
        assertEquals("batch-1", Store.str(quiz.getAsJsonArray("schedules")[0].asJsonObject, "batchId"))

        val publish = Robolectric.buildActivity(QuizPublishActivity::class.java, publishIntent).setup().get()
        publish.findViewById<EditText>(ViewIds.etNoOfAttempts).setText("1")
        publish.findViewById<View>(ViewIds.btPublishQuiz).performClick()
        waitUntil("the published quiz") { quiz.get("published").asBoolean }
    }
}
