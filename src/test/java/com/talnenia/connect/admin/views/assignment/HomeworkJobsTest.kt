package com.talnenia.connect.admin.views.assignment

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.connect.talnenia.R
import com.talnenia.connect.admin.views.assignment.activity.AssignmentEvaluateActivity
import com.talnenia.connect.admin.views.assignment.activity.CreateAssignmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import server.Backend

/** Homework: the admin sets one for a batch and marks a student's submission. Starts at the screens (see AppSession). */
@RunWith(RobolectricTestRunner::class)
class HomeworkJobsTest {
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
    fun createdHomeworkIsStoredForTheChosenBatch() {
        val activity = Robolectric.buildActivity(CreateAssignmentActivity::class.java).setup().get()
        waitUntil { (activity.findViewById<Spinner>(R.id.spAssignmentBatch).adapter?.count ?: 0) > 0 }
        activity.findViewById<EditText>(R.id.etAssignmentTitle).setText("Vectors sheet")
        pickDate(activity.findViewById(R.id.tvAssignmentStart), 2030, 0, 10)
        pickDate(activity.findViewById(R.id.tvAssignmentEnd), 2030, 0, 20)
        activity.findViewById<EditText>(R.id.etAssignmentMarks).setText("25")
        activity.findViewById<TextView>(R.id.btnSaveAssignment).performClick()

        waitUntil { activity.isFinishing }
        val stored = backend.store.first("assignments", "title", "Vectors sheet")
        assertNotNull(stored)
        assertEquals(25.0, stored.get("marks").asDouble, 0.0)
        assertTrue(stored.getAsJsonArray("batchIds").size() == 1)
    }

    @Test
    fun evaluatingASubmissionStoresItsMarks() {
        val activity = evaluate()
        activity.findViewById<EditText>(R.id.etMarks).setText("18")
        activity.findViewById<EditText>(R.id.etRemarks).setText("Good work")
        activity.findViewById<TextView>(R.id.tvSubmitMarks).performClick()

        waitUntil { activity.isFinishing }
        val submission = backend.store.first("submissions", "_id", "submission-1")
        assertEquals(18.0, submission.get("marks").asDouble, 0.0)
        assertEquals("Good work", submission.get("remarks").asString)
    }

    @Test
    fun marksAboveTheMaximumAreNotSent() {
        val activity = evaluate()
        activity.findViewById<EditText>(R.id.etMarks).setText("21")
        activity.findViewById<TextView>(R.id.tvSubmitMarks).performClick()

        waitUntil { true }
        assertFalse(activity.isFinishing)
        assertFalse(backend.store.first("submissions", "_id", "submission-1").get("evaluated").asBoolean)
        assertFalse(backend.log.any { it.endsWith("/assignment/evaluate") })
    }

    private fun evaluate(): AssignmentEvaluateActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AssignmentEvaluateActivity::class.java)
            .putExtra("submission_id", "submission-1").putExtra("student_id", "user-student")
            .putExtra("student_name", "Sara Student").putExtra("maxmarks", 20.0)
        return Robolectric.buildActivity(AssignmentEvaluateActivity::class.java, intent).setup().get()
    }

    private fun pickDate(field: TextView, year: Int, month: Int, day: Int) {
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        dialog.dismiss()
    }
}
