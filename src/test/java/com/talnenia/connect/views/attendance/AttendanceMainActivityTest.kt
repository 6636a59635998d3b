/*
 * Drives the student attendance screen under Robolectric against an in-process backend and checks
 * the per-batch figures the server works out from its stored marks. Each test gets a fresh backend
 * from the student sign-in in start, and stop shuts it down, so users and marks inserted by one
 * test do not reach the next. The second test first acts as admin to mark a new student present,
 * then logs in as that student, so the marking must finish before the student screen is opened.
 */
package com.talnenia.connect.views.attendance

import com.talnenia.connect.AppSession
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.attendance.activity.AdminAttendanceActivity
import com.talnenia.connect.admin.views.attendance.activity.AttendanceMarkActivity
import com.talnenia.connect.admin.views.attendance.adapter.AttendanceUpdateAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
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
 * Attendance per batch, computed by the server from the marks it stores (the seeded
 * student was present 3 of 4 days). Starts at the screen with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class AttendanceMainActivityTest {
    /**
     * Set by start before every test and stopped in stop; reading it outside that window throws,
     * because it is lateinit.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun showsAttendedMissedAndPercentagePerBatch() {
        val activity = Robolectric.buildActivity(AttendanceMainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvAttendanceBatch)
        // The adapter fills asynchronously from the server, so the wait is for exactly one batch
        // row; asserting earlier would read an empty list.
        waitUntil { list.adapter?.itemCount == 1 }
        val row = list.row(0)
        assertEquals("Class 12 A", row.findViewById<TextView>(ViewIds.batchName).text.toString())
        assertEquals("Attended - 3", row.findViewById<TextView>(ViewIds.tvAttended).text.toString())
        assertEquals("Missed - 1", row.findViewById<TextView>(ViewIds.tvMissed).text.toString())
        // 3 attended out of 4 days gives 3 / 4 = 0.75, shown with one decimal as 75.0%.
        assertEquals("75.0%", row.findViewById<TextView>(ViewIds.attPercent).text.toString())
    }

    /** A student the admin has marked present on every class day sees the whole 100.0%. */
    @Test
    fun fullAttendanceShowsWhole() {
        // The new student is stored with role 1 in org-1 and then added to batch-1's students
        // array, so the admin's mark screen for that batch lists two students.
        backend.store.insert("users", JsonObject().apply {
            addProperty("_id", "user-omar"); addProperty("name", "Omar Other"); addProperty("phone", "9000000021")
            addProperty("password", "omar123"); addProperty("role", 1); add("organisations", JsonArray().apply { add("org-1") })
        })
        backend.store.first("batches", "_id", "batch-1").getAsJsonArray("students").add("user-omar")
        // Switches the session to the admin, since only the admin screens mark attendance.
        AppSession.logIn("9000000001", "admin123", AppSession.ADMIN)
        val batches = Robolectric.buildActivity(AdminAttendanceActivity::class.java).setup().get()
        val rows = batches.findViewById<RecyclerView>(ViewIds.rvBatches)
        waitUntil("the batches") { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.row(0).performClick()
        // Tapping the first batch row starts the mark activity; its intent is taken from the
        // shadow so the tapped batch is passed on to the new screen.
        val mark = Robolectric.buildActivity(AttendanceMarkActivity::class.java, shadowOf(batches).nextStartedActivity).setup().get()
        // Two students: the seeded one plus the one inserted above.
        waitUntil("the students") { mark.findViewById<RecyclerView>(ViewIds.rvStudentsList).adapter?.itemCount == 2 }
        mark.findViewById<View>(ViewIds.btnSelectAll).performClick()
        mark.findViewById<View>(ViewIds.btnMarkAttendance).performClick()
        // The list switching to the update adapter is the sign that the day was saved; logging in
        // as the student before that could find no mark yet.
        waitUntil("the marked day") { mark.findViewById<RecyclerView>(ViewIds.rvStudentsList).adapter is AttendanceUpdateAdapter }

        AppSession.logIn("9000000021", "omar123", AppSession.STUDENT)
        val activity = Robolectric.buildActivity(AttendanceMainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvAttendanceBatch)
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals("Attended - 1", list.row(0).findViewById<TextView>(ViewIds.tvAttended).text.toString())
        // One day, marked present and none missed: 1 / 1 gives 100.0%.
        assertEquals("100.0%", list.row(0).findViewById<TextView>(ViewIds.attPercent).text.toString())
    }
}
