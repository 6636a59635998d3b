/*
 * Drives the admin's quiz creation screens against the seeded Backend and checks both what each
 * screen refuses and what lands in the adminQuizzes collection. Screens are chained through next,
 * which waits for a started Intent, checks its target class and builds that activity, and
 * confirmation sheets are accepted through confirm. Two tests start from the type chooser through
 * info, and two open a later screen directly with a quizid extra naming a seeded or copied quiz.
 * Several checks read a quiz object taken from the store before the screens ran, so they rely on
 * the store changing that same object.
 */
package com.talnenia.connect.quizrevamp.create

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonArray
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.quizrevamp.create.activity.AddQuizQuestionsActivity
import com.talnenia.connect.quizrevamp.create.activity.AutoGenerateFiltersActivity
import com.talnenia.connect.quizrevamp.create.activity.QuizCreateInfoActivity
import com.talnenia.connect.quizrevamp.create.activity.QuizCreationTypeSelectionActivity
import com.talnenia.connect.quizrevamp.create.activity.QuizPreviewActivity
import com.talnenia.connect.quizrevamp.preview.activity.QuizQuestionPreviewActivity
import com.talnenia.connect.quizrevamp.settings.activity.QuizBatchSettingsActivity
import com.talnenia.connect.quizrevamp.settings.activity.QuizMarkingSchemeActivity
import com.talnenia.connect.quizrevamp.settings.activity.QuizPublishActivity
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import java.io.File
import java.util.Calendar

/**
 * As the seeded admin: the creation type chooser and quiz info (name, duration, course; a missing name is
 * refused), a question added by hand, the preview and the marking scheme per type, the batch timings, publishing with
 * an attempt count; questions generated from the question bank; a bulk file uploaded (a bad file lists its errors),
 * previewed and added.
 */
@RunWith(RobolectricTestRunner::class)
class QuizCreationJobsTest {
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

    /**
     * Fails if no screen starts during the wait or the wrong screen starts. The Intent is
     * consumed, so each call takes the next screen in order.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        waitUntil("the next screen") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun confirm(activity: AppCompatActivity) {
        // Idling first lets the sheet appear before it is looked up by its Confirmation tag.
        // Idling again afterwards lets the confirmed action's work run.
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("Confirmation") as DialogFragment
        sheet.requireView().findViewById<View>(ViewIds.btnConfirm).performClick()
        idle()
    }

    /**
     * single fails unless exactly one quiz has this name, so a test's quiz name must not match any
     * seeded quiz.
     */
    private fun quiz(name: String) = backend.store.all("adminQuizzes").single { it.get("name").asString == name }

    private fun info(incoming: String): QuizCreateInfoActivity {
        val chooser = Robolectric.buildActivity(QuizCreationTypeSelectionActivity::class.java).setup().get()
        // MANUAL picks the manual button; any other value picks the upload button.
        chooser.findViewById<View>(if (incoming == "MANUAL") ViewIds.btCreateQuiz else ViewIds.btQuizUpload).performClick()
        val info = next(chooser, QuizCreateInfoActivity::class.java)
        // The course spinner is filled from the server, so the wait lasts until it holds at least
        // one course.
        waitUntil("the courses") { (info.findViewById<android.widget.Spinner>(ViewIds.spCourses).adapter?.count ?: 0) > 0 }
        idle()
        return info
    }

    @Test
    fun aQuizIsCreatedAndAQuestionAddedByHand() {
        val info = info("MANUAL")
        info.findViewById<View>(ViewIds.btStartQuizCreate).performClick()
        // The name is checked before anything is sent, so an empty name only shows this toast.
        assertEquals("Please enter quiz name", ShadowToast.getTextOfLatestToast())
        info.findViewById<EditText>(ViewIds.etQuizName).setText("Units check")
        info.findViewById<EditText>(ViewIds.etDuration).setText("20")
        info.findViewById<View>(ViewIds.btStartQuizCreate).performClick()
        val add = next(info, AddQuizQuestionsActivity::class.java)
        // The quiz is stored on leaving the info screen, with the typed duration of 20.
        assertEquals(20, quiz("Units check").get("duration").asInt)

        add.findViewById<EditText>(ViewIds.etQuestion).setText("Unit of charge?")
        val options = add.findViewById<RecyclerView>(ViewIds.rvQuizOptions)
        options.row(0).findViewById<EditText>(ViewIds.etQuestionOption).setText("coulomb")
        options.row(1).findViewById<EditText>(ViewIds.etQuestionOption).setText("ampere")
        // Marks the first option, coulomb, as the correct one.
        options.row(0).findViewById<View>(ViewIds.imgChecked).performClick()
        fun marks(): View {
            add.findViewById<View>(ViewIds.tvMarks).performClick()
            idle()
            return (add.supportFragmentManager.findFragmentByTag("Marking Scheme") as DialogFragment).requireView()
        }
        marks().apply {
            findViewById<EditText>(ViewIds.etNegativeMarks).setText("1")
            // The typed negative mark of 1 reads back as -1.0 when the dialog opens again, so the
            // value is kept with its minus sign.
            findViewById<View>(ViewIds.cbMarkingScheme).performClick()
            findViewById<View>(ViewIds.tvAdd).performClick()
        }
        idle()
        marks().apply {
            assertEquals("-1.0", findViewById<EditText>(ViewIds.etNegativeMarks).text.toString())
            findViewById<View>(ViewIds.tvAdd).performClick()
        }
        idle()
        // The summary reads positive, negative and a third value: 1.0 without being typed, -1.0 as
        // entered, and 0.0.
        assertEquals("+1.0; -1.0; 0.0", add.findViewById<TextView>(ViewIds.tvMarks).text.toString())
        add.findViewById<View>(ViewIds.btAddQuestion).performClick()
        waitUntil("the stored question") { quiz("Units check").getAsJsonArray("questions").size() == 1 }
        // Adding a question stores it and clears the form for question 2.
        waitUntil("a fresh form") { add.findViewById<TextView>(ViewIds.tvQuesNo).text == "Question 2" }
        val stored = quiz("Units check").getAsJsonArray("questions")[0].asJsonObject
        assertEquals("Unit of charge?", stored.get("body").asString)
        assertEquals(listOf("coulomb" to true, "ampere" to false),
            stored.getAsJsonArray("options").map { it.asJsonObject.get("value").asString to it.asJsonObject.get("isCorrect").asBoolean })
        add.findViewById<View>(ViewIds.imgQuesBackward).performClick()
        assertEquals("Question 1", add.findViewById<TextView>(ViewIds.tvQuesNo).text.toString())
        add.findViewById<View>(ViewIds.imgQuesForward).performClick()
        assertEquals("Question 2", add.findViewById<TextView>(ViewIds.tvQuesNo).text.toString())
        // Going back and then forward returns to the fresh question 2 with an empty body.
        assertEquals("", add.findViewById<EditText>(ViewIds.etQuestion).text.toString())

        add.findViewById<View>(ViewIds.btPreview).performClick()
        confirm(add)
        val preview = next(add, QuizQuestionPreviewActivity::class.java)
        // Only the stored question counts; the empty form for question 2 does not.
        waitUntil("the preview") { preview.findViewById<TextView>(ViewIds.tvTotalQues).text == "Total questions - 1" }
    }

    @Test
    fun aQuizIsPreviewedMarkedScheduledAndPublished() {
        // A deep copy of seeded quiz-101 with its own ids, unpublished, with no schedules and no
        // marking scheme, so the flow starts from scratch on three existing questions.
        val draft = backend.store.first("adminQuizzes", "_id", "quiz-101").deepCopy()
        draft.addProperty("_id", "quiz-9101"); draft.addProperty("id", 9101); draft.addProperty("name", "Draft motion")
        draft.addProperty("published", false)
        draft.add("schedules", JsonArray()); draft.add("markingScheme", JsonArray())
        backend.store.insert("adminQuizzes", draft)

        val preview = Robolectric.buildActivity(QuizQuestionPreviewActivity::class.java,
            Intent().putExtra("quizid", 9101L)).setup().get()
        waitUntil("the preview") { preview.findViewById<TextView>(ViewIds.tvTotalQues).text == "Total questions - 3" }
        preview.findViewById<View>(ViewIds.btNextStep).performClick()
        val marking = next(preview, QuizMarkingSchemeActivity::class.java)
        marking.findViewById<View>(ViewIds.btNextStep).performClick()
        // With no marks entered at all, the first complaint is about the positive marks for scq.
        assertEquals("Add positive marks for scq", ShadowToast.getTextOfLatestToast())
        val types = marking.findViewById<RecyclerView>(ViewIds.rvMarkingScheme)
        // Each of the three question types gets +4, and only the first row, scq, gets a negative
        // mark of 1.
        for (row in 0 until 3) types.row(row).findViewById<EditText>(ViewIds.etPositiveMarks).setText("4")
        types.row(0).findViewById<EditText>(ViewIds.etNegativeMarks).setText("1")
        marking.findViewById<View>(ViewIds.btNextStep).performClick()
        val timings = next(marking, QuizBatchSettingsActivity::class.java)
        val scheme = draft.getAsJsonArray("markingScheme").map { it.asJsonObject }
        assertEquals(3, scheme.size)
        // The typed 1 is stored as -1.
        assertEquals(-1f, scheme.single { it.get("questionType").asString == "scq" }.get("negative").asFloat)

        timings.findViewById<View>(ViewIds.btTwo).performClick()
        timings.findViewById<View>(ViewIds.btOne).performClick()
        timings.findViewById<View>(ViewIds.tvSettingsStartDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        timings.findViewById<View>(ViewIds.btFinalStep).performClick()
        assertEquals("Please enter start and end date", ShadowToast.getTextOfLatestToast())

        // The start is tomorrow and the end the day after, each at 10:00.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        for ((field, offset) in listOf(ViewIds.tvSettingsStartDate to 0, ViewIds.tvSettingsEndDate to 1)) {
            timings.findViewById<View>(field).performClick()
            val date = ShadowDialog.getLatestDialog() as DatePickerDialog
            // Confirming a date opens a time dialog, which must also be confirmed before the field
            // shows text.
            date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) + offset)
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            val time = ShadowDialog.getLatestDialog() as TimePickerDialog
            time.updateTime(10, 0)
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertTrue((timings.findViewById<TextView>(field).text).isNotEmpty())
        }
        timings.findViewById<View>(ViewIds.btFinalStep).performClick()
        val publish = next(timings, QuizPublishActivity::class.java)
        // Every schedule row belongs to batch-1.
        assertEquals(listOf("batch-1"), draft.getAsJsonArray("schedules").map { it.asJsonObject.get("batchId").asString }.distinct())

        publish.findViewById<android.widget.CheckBox>(ViewIds.cbAttempt).isChecked = false
        // An attempt count of 0 is refused with a toast before publishing.
        publish.findViewById<EditText>(ViewIds.etNoOfAttempts).setText("0")
        publish.findViewById<View>(ViewIds.btPublishQuiz).performClick()
        assertEquals("Attempt count should be greater than 0", ShadowToast.getTextOfLatestToast())
        publish.findViewById<EditText>(ViewIds.etNoOfAttempts).setText("2")
        publish.findViewById<View>(ViewIds.btPublishQuiz).performClick()
        // Publishing sets published, saves the attempt count of 2 in the quiz's settings, and then
        // closes the screen.
        waitUntil("the publication") { draft.get("published").asBoolean }
        assertEquals(2, draft.getAsJsonObject("settings").get("attemptCount").asInt)
        waitUntil("the quiz list") { publish.isFinishing }
    }

    @Test
    fun questionsAreGeneratedFromTheBank() {
        // Taken before the screens run; its questions array is read again at the end.
        val draft = backend.store.first("adminQuizzes", "_id", "quiz-4")
        val filters = Robolectric.buildActivity(AutoGenerateFiltersActivity::class.java,
            Intent().putExtra("quizid", 4L).putExtra("courseid", "course-1")).setup().get()
        filters.findViewById<View>(ViewIds.tvAddQuestions).performClick()
        // With no count typed, only this toast shows.
        assertEquals("Please enter questions count", ShadowToast.getTextOfLatestToast())
        filters.findViewById<EditText>(ViewIds.etLimit).setText("2")
        filters.findViewById<View>(ViewIds.tvAddQuestions).performClick()
        val picked = filters.findViewById<RecyclerView>(ViewIds.rvGenerateQuiz)
        waitUntil("the bank's questions") { (picked.adapter?.itemCount ?: 0) == 2 }
        filters.findViewById<View>(ViewIds.btPreview).performClick()
        confirm(filters)
        val marking = next(filters, QuizMarkingSchemeActivity::class.java)
        assertEquals(2, draft.getAsJsonArray("questions").size())
        // countMap maps each question type to a number, and its values add up to the 2 generated
        // questions.
        assertEquals(2, (marking.intent.getSerializableExtra("countMap") as Map<*, *>).values.sumOf { it as Int })
    }

    @Test
    fun aBulkFileIsUploadedPreviewedAndAdded() {
        val info = info("BULKUPLOAD")
        fun upload(text: String) {
            // The picker Intent is consumed without being run, and the file is handed back as its
            // result with RESULT_OK.
            info.findViewById<View>(ViewIds.rlFileUpload).performClick()
            val picker = shadowOf(info).nextStartedActivity
            val file = File(info.cacheDir, "questions.txt").apply { writeText(text) }
            shadowOf(info).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        upload("a line without columns\n")
        val reasons = info.findViewById<TextView>(ViewIds.tvUploadFailReason)
        waitUntil("the file's errors") { reasons.visibility == View.VISIBLE && reasons.text.contains("Line 1") }
        // Each line holds type, body, options split by semicolons, and answer, separated by pipes;
        // the integer line has no options.
        upload("scq|Unit of force?|newton;joule|1\ninteger|2 + 2 = ?||4\ntrue_false|Force is a vector?|yes;no|1\n")
        // The upload counts as done once the file name appears without its .txt extension.
        waitUntil("the upload") { info.findViewById<TextView>(ViewIds.tvFileName).text == "questions" }
        info.findViewById<EditText>(ViewIds.etQuizName).setText("Uploaded basics")
        info.findViewById<EditText>(ViewIds.etDuration).setText("15")
        info.findViewById<View>(ViewIds.btStartQuizCreate).performClick()
        val preview = next(info, QuizPreviewActivity::class.java)
        val rows = preview.findViewById<RecyclerView>(ViewIds.rvQuizPreview)
        assertEquals(3, rows.adapter!!.itemCount)
        // a type the quiz cannot take is named and nothing is added until its question is deleted
        preview.findViewById<View>(ViewIds.btPreview).performClick()
        // The toast names question 3's true_false type, and no screen opens.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Question 3 has an unknown type (true_false)"))
        idle()
        assertEquals(null, shadowOf(preview).peekNextStartedActivity())
        rows.row(2).findViewById<View>(ViewIds.btDelete).performClick()
        assertEquals(2, rows.adapter!!.itemCount)
        preview.findViewById<View>(ViewIds.btPreview).performClick()
        val marking = next(preview, QuizMarkingSchemeActivity::class.java)
        val stored = quiz("Uploaded basics").getAsJsonArray("questions").map { it.asJsonObject.get("type").asString }
        // The integer line was stored with type numeric.
        assertEquals(listOf("scq", "numeric"), stored)
        // typeList names both stored types.
        assertTrue((marking.intent.getSerializableExtra("typeList") as List<*>).containsAll(listOf("scq", "numeric")))
    }
}
