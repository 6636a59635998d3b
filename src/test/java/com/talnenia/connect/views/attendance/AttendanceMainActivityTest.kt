package com.talnenia.connect.views.attendance

import com.talnenia.connect.AppSession
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/**
 * Job 21: attendance per batch, computed by the server from the marks it stores (the seeded
 * student was present 3 of 4 days). Starts at the screen with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class AttendanceMainActivityTest {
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
        waitUntil { list.adapter?.itemCount == 1 }
        val row = list.row(0)
        assertEquals("Class 12 A", row.findViewById<TextView>(ViewIds.batchName).text.toString())
        assertEquals("Attended - 3", row.findViewById<TextView>(ViewIds.tvAttended).text.toString())
        assertEquals("Missed - 1", row.findViewById<TextView>(ViewIds.tvMissed).text.toString())
        assertEquals("75.0%", row.findViewById<TextView>(ViewIds.attPercent).text.toString())
    }
}
