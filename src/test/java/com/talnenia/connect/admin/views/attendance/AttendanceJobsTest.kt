/*
 * Drives the admin attendance screens with the seeded batch-1. Tests check that a batch row opens
 * the marking screen, that a day marked with an extra student is listed and counted in the
 * student's and parent's percentages, and that a stored mark changes through the status popup. The
 * helper mark() opens the marking screen the way a tap on the first batch does. The helper row()
 * creates and binds a row by hand, because the lists are never laid out.
 */
package com.talnenia.connect.admin.views.attendance

import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R as AppR
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.attendance.activity.AdminAttendanceActivity
import com.talnenia.connect.admin.views.attendance.activity.AttendanceMarkActivity
import com.talnenia.connect.admin.views.attendance.adapter.AttendanceUpdateAdapter
import com.talnenia.connect.row
import com.talnenia.connect.views.attendance.AttendanceMainActivity
import com.talnenia.parentmodule.R as ParentR
import com.talnenia.parentmodule.ui.attendance.activity.ParentAttendanceListActivity
import com.talnenia.connect.utils.getDate_yyyy_MM_dd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The admin picks a batch, marks the day's attendance, and changes one stored mark. The marked day reaches the
 * student's and the parent's figures (seeded: present 3 of 4 days).
 */
@RunWith(RobolectricTestRunner::class)
class AttendanceJobsTest {
    private lateinit var backend: Backend
    /**
     * yyyy-MM-dd of the time the test object was made, used as the date of the record seeded in
     * storedMarkIsChangedToAbsent.
     */
    private val today = System.currentTimeMillis().getDate_yyyy_MM_dd()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun batchRowOpensAttendanceForThatBatch() {
        val activity = Robolectric.buildActivity(AdminAttendanceActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvBatches)
        waitUntil("the batches") { (list.adapter?.itemCount ?: 0) > 0 }
        val row = row(list, 0)
        assertEquals("Class 12 A", row.findViewById<TextView>(ViewIds.tvBatchTitle).text.toString())
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AttendanceMarkActivity::class.java.name, next.component!!.className)
        assertEquals("batch-1", next.getStringExtra("batchID"))
    }

    /**
     * A recycled row's box is reset for its new student without marking the student it showed before; the marked day
     * lists each student by name, and the student's and the parent's percentages count it.
     */
    @Test
    fun markedDayIsListedByNameAndReachesTheStudentAndTheParent() {
        // A second student with role 1; after the insert the store supplies its _id, which is
        // appended to batch-1's students so the marking list has two rows.
        val other = JsonObject().apply { addProperty("name", "Omar Other"); addProperty("phone", "9000000021"); addProperty("role", 1) }
        backend.store.insert("users", other)
        backend.store.first("batches", "_id", "batch-1").getAsJsonArray("students").add(other.get("_id"))

        val activity = mark()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvStudentsList)
        waitUntil("the students") { list.adapter?.itemCount == 2 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // One holder is bound to row 0 and checked, then rebound to row 1. The rebinding must not
        // carry the check to the second student, who comes out Absent below.
        val holder = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }
        assertEquals("Sara Student", holder.itemView.findViewById<TextView>(ViewIds.tvStudentTitle).text.toString())
        holder.itemView.findViewById<MaterialCheckBox>(ViewIds.cbMarkAttendance).isChecked = true
        adapter.bindViewHolder(holder, 1)
        activity.findViewById<View>(ViewIds.btnMarkAttendance).performClick()

        // After marking, the screen swaps its adapter for AttendanceUpdateAdapter, which lists the
        // stored marks.
        waitUntil("the marked day") { list.adapter is AttendanceUpdateAdapter }
        // Rows 0 and 1 are read as a name-to-status map, so the check does not depend on row
        // order.
        val marks = (0..1).associate { row(list, it).let { r ->
            r.findViewById<TextView>(ViewIds.tvStudentTitle).text.toString() to r.findViewById<TextView>(ViewIds.btnAttStatus).text.toString()
        } }
        assertEquals(mapOf("Sara Student" to "Present", "Omar Other" to "Absent"), marks)

        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val student = Robolectric.buildActivity(AttendanceMainActivity::class.java).setup().get()
        val batches = student.findViewById<RecyclerView>(ViewIds.rvAttendanceBatch)
        waitUntil("the student's attendance") { batches.adapter?.itemCount == 1 }
        // The seeded 3 of 4 days plus today make 4 attended out of 5, and 4/5 gives 80.0%.
        assertEquals("Attended - 4", batches.row(0).findViewById<TextView>(ViewIds.tvAttended).text.toString())
        assertEquals("80.0%", batches.row(0).findViewById<TextView>(ViewIds.attPercent).text.toString())

        // The parent then picks the child and must see the same 80.0%.
        AppSession.parentPicksTheChild()
        val parent = Robolectric.buildActivity(ParentAttendanceListActivity::class.java).setup().get()
        waitUntil("the parent's attendance") { parent.findViewById<TextView>(ParentR.id.tvPercent).text.toString() == "80.0%" }
    }

    @Test
    fun storedMarkIsChangedToAbsent() {
        // Kept in detail so the test can watch its present field change as the backend updates the
        // stored object.
        val detail = JsonObject().apply {
            addProperty("_id", "att-1"); addProperty("userId", "user-student"); addProperty("name", "Sara Student"); addProperty("present", true)
        }
        backend.store.insert("attendance", JsonObject().apply {
            addProperty("batchId", "batch-1"); addProperty("date", today); add("userDetails", JsonArray().apply { add(detail) })
        })
        val activity = mark()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvStudentsList)
        waitUntil("the stored marks") { list.adapter?.itemCount == 1 }
        val row = row(list, 0)
        assertEquals("Present", row.findViewById<TextView>(ViewIds.btnAttStatus).text.toString())
        row.findViewById<View>(ViewIds.btnAttStatus).performClick()
        // The status button opens a popup; its list is taken from the application's latest popup
        // window, and the absent entry is found by its id.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        val absent = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == AppR.id.item_absent }
        // performItemClick with a freshly built item view performs the tap on the absent entry.
        menu.performItemClick(menu.adapter.getView(absent, null, menu), absent, 0)

        waitUntil("the update") { !detail.get("present").asBoolean }
        assertFalse(activity.findViewById<View>(ViewIds.btnSelectAll).visibility == View.VISIBLE)
        // The change must have gone through the attendance update endpoint.
        assertTrue(backend.log.any { it.endsWith("/attendance/update") })
    }

    /** The day's attendance of the first batch, opened from the admin's batch list. */
    private fun mark(): AttendanceMarkActivity {
        val batches = Robolectric.buildActivity(AdminAttendanceActivity::class.java).setup().get()
        val list = batches.findViewById<RecyclerView>(ViewIds.rvBatches)
        waitUntil("the batches") { (list.adapter?.itemCount ?: 0) > 0 }
        // Tapping the first batch starts the marking screen, and its intent builds the activity
        // that is returned.
        row(list, 0).performClick()
        return Robolectric.buildActivity(AttendanceMarkActivity::class.java, shadowOf(batches).nextStartedActivity).setup().get()
    }

    /**
     * Creates a holder of the position's view type and binds it, giving a row without layout.
     */
    private fun row(list: RecyclerView, position: Int): View {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }
}
