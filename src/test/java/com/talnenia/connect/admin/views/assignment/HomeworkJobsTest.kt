package com.talnenia.connect.admin.views.assignment

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.admin.views.assignment.activity.AssignmentActivity
import com.talnenia.connect.admin.views.assignment.activity.AssignmentEvaluateActivity
import com.talnenia.connect.admin.views.assignment.activity.AssignmentSubmissionActivity
import com.talnenia.connect.admin.views.assignment.activity.CreateAssignmentActivity
import com.talnenia.connect.row
import com.talnenia.connect.utils.getDate_yyyy_MM_dd
import com.talnenia.connect.views.assignment.activity.AssignmentDetailActivity
import com.talnenia.connect.views.assignment.activity.AssignmentListActivity
import com.talnenia.connect.views.assignment.fragment.AssignmentOngoingFragment
import com.talnenia.parentmodule.R as ParentR
import com.talnenia.parentmodule.ui.homework.activity.ParentHomeworkListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Backend
import java.util.Calendar
import java.util.TimeZone

/**
 * Homework: the admin sets one for a batch and marks a student's submission, from the homework screen the dashboard
 * opens; the homework and the marks reach the student's and the parent's screens. Starts at the screens (see AppSession).
 */
@RunWith(RobolectricTestRunner::class)
class HomeworkJobsTest {
    private lateinit var backend: Backend
    private val zone = TimeZone.getDefault()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() {
        TimeZone.setDefault(zone)
        backend.stop()
    }

    /**
     * East of UTC the form shows the days picked, and the homework lasts to the end of its last day; the batch's
     * student sees it ongoing and the student's parent in the child's homework.
     */
    @Test
    fun createdHomeworkReachesTheStudentAndTheParent() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        val list = Robolectric.buildActivity(AssignmentActivity::class.java).setup().get()
        list.findViewById<View>(R.id.cdCreateAssignment).performClick()
        val activity = Robolectric.buildActivity(CreateAssignmentActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitUntil { (activity.findViewById<Spinner>(R.id.spAssignmentBatch).adapter?.count ?: 0) > 0 }
        activity.findViewById<EditText>(R.id.etAssignmentTitle).setText("Vectors sheet")
        val today = Calendar.getInstance()
        pickDate(activity.findViewById(R.id.tvAssignmentStart), today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        pickDate(activity.findViewById(R.id.tvAssignmentEnd), 2030, 0, 20)
        assertEquals(today.timeInMillis.getDate_yyyy_MM_dd(), activity.findViewById<TextView>(R.id.tvAssignmentStart).text.toString())
        assertEquals("2030-01-20", activity.findViewById<TextView>(R.id.tvAssignmentEnd).text.toString())
        activity.findViewById<EditText>(R.id.etAssignmentMarks).setText("25")
        activity.findViewById<TextView>(R.id.btnSaveAssignment).performClick()
        waitUntil { activity.isFinishing }

        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val homework = studentsHomework("Vectors sheet")
        assertEquals("20 Jan 2030 : 11:59 PM", homework.findViewById<TextView>(R.id.tvAssignEndDate).text.toString())

        parentsHomework("Vectors sheet")
    }

    /** Marks given from the submissions list are out of the homework's maximum and reach the student and the parent. */
    @Test
    fun marksGivenFromTheSubmissionsListReachTheStudentAndTheParent() {
        val activity = evaluateSarasMotionWorksheet()
        assertEquals("These marks are out of 20.0", activity.findViewById<TextView>(R.id.tvMaxMarks).text.toString())
        activity.findViewById<EditText>(R.id.etMarks).setText("18")
        activity.findViewById<EditText>(R.id.etRemarks).setText("Good work")
        activity.findViewById<TextView>(R.id.tvSubmitMarks).performClick()
        waitUntil { activity.isFinishing }

        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val homework = studentsHomework("Motion worksheet")
        waitUntil("the grade") { homework.findViewById<TextView>(R.id.tvMarksObtained).text.toString() == "18.0 Marks" }
        assertEquals("Good work", homework.findViewById<TextView>(R.id.tvRemarks).text.toString())

        val row = parentsHomework("Motion worksheet")
        assertEquals("Marks obtained: 18.0/20.0", row.findViewById<TextView>(ParentR.id.tvMarks).text.toString())
    }

    /** Marks that are no number (a lone point) or above the maximum are refused and not sent. */
    @Test
    fun marksAboveTheMaximumAreNotSent() {
        val activity = evaluateSarasMotionWorksheet()
        activity.findViewById<EditText>(R.id.etMarks).setText(".")
        activity.findViewById<TextView>(R.id.tvSubmitMarks).performClick()
        waitUntil("the invalid-marks message") {
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString() == "Please enter valid marks "
        }
        activity.findViewById<EditText>(R.id.etMarks).setText("21")
        activity.findViewById<TextView>(R.id.tvSubmitMarks).performClick()

        waitUntil { true }
        assertFalse(activity.isFinishing)
        assertFalse(backend.store.first("submissions", "_id", "submission-1").get("evaluated").asBoolean)
        assertFalse(backend.log.any { it.endsWith("/assignment/evaluate") })
        // still ungraded: the parent sees it handed in, with no marks
        assertEquals(View.GONE, parentsHomework("Motion worksheet").findViewById<View>(ParentR.id.tvMarks).visibility)
    }

    /** The student's ongoing homework of that title, opened from the homework list. */
    private fun studentsHomework(title: String): AssignmentDetailActivity {
        val list = Robolectric.buildActivity(AssignmentListActivity::class.java).setup().visible().get()
        lateinit var row: View
        waitUntil("the student's homework") {
            val rows = list.supportFragmentManager.fragments.filterIsInstance<AssignmentOngoingFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.rvAssignmentOngoing)
            (0 until (rows?.adapter?.itemCount ?: 0)).map { rows!!.row(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvAssignmentTitle).text.toString() == title }?.let { row = it } != null
        }
        row.findViewById<View>(R.id.btnAssignmentView).performClick()
        return Robolectric.buildActivity(AssignmentDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    /** The row of that title in the homework of the child the parent picks after logging in. */
    private fun parentsHomework(title: String): View {
        AppSession.parentPicksTheChild()
        val list = Robolectric.buildActivity(ParentHomeworkListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(ParentR.id.rvHomeworks)
        waitUntil("the parent's homework") { (rows.adapter?.itemCount ?: 0) > 0 }
        return (0 until rows.adapter!!.itemCount).map { rows.row(it) }
            .single { it.findViewById<TextView>(ParentR.id.tvTitle).text.toString() == title }
    }

    private fun pickDate(field: TextView, year: Int, month: Int, day: Int) {
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        dialog.dismiss()
    }
}

/**
 * The signed-in admin's evaluation of Sara's submission of "Motion worksheet", opened from the homework screen the
 * dashboard opens (the first batch's ongoing list) and the homework's submissions.
 */
internal fun evaluateSarasMotionWorksheet(): AssignmentEvaluateActivity {
    val homework = Robolectric.buildActivity(AssignmentActivity::class.java).setup().visible().get()
    lateinit var rows: RecyclerView
    waitUntil("the ongoing homework") {
        homework.findViewById<RecyclerView>(R.id.rvAssignmentsList)?.takeIf { it.adapter?.itemCount == 1 }?.let { rows = it } != null
    }
    rows.row(0).performClick()
    val submissions = Robolectric.buildActivity(AssignmentSubmissionActivity::class.java, shadowOf(homework).nextStartedActivity).setup()
    val list = submissions.get().findViewById<RecyclerView>(R.id.rvAssignmentDetail)
    waitUntil("the submissions") { list.adapter?.itemCount == 1 }
    assertEquals("Sara Student", list.row(0).findViewById<TextView>(R.id.tvSubmissionStudent).text.toString())
    list.row(0).performClick()
    val evaluation = shadowOf(submissions.get()).nextStartedActivity
    submissions.pause().stop() // left as the evaluation opens, so it no longer takes delete confirmations
    return Robolectric.buildActivity(AssignmentEvaluateActivity::class.java, evaluation).setup().get()
}
