/*
 * Drives the student's leave screen, the LeaveRequestSheet it opens and the server's leaves
 * collection. Each date is set through the DatePickerDialog its field opens, accepting the date
 * the dialog offers. The default time zone is moved, so the sent date must follow the local day.
 * After submitting, the test checks the stored record, the list on the same screen and the list on
 * a freshly created screen. The second test shows that a missing reason stops the request inside
 * the app.
 */
package com.talnenia.connect.views.leave

import com.talnenia.connect.AppSession
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone

/**
 * The student asks for leave from "My Request" and sees the request listed. Starts
 * at the screen with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class LeaveRequestTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() {
        backend.stop()
        TimeZone.setDefault(zone)
    }

    /**
     * Captured when the test instance is built, before any test changes the default, and put back
     * in stop.
     */
    private val zone = TimeZone.getDefault()

    /**
     * Opens the date field's picker and confirms the preselected date; idling the main looper runs
     * the work the confirmation posts, so the field text is set by the time this returns.
     */
    private fun pickDate(sheet: LeaveRequestSheet, id: Int) {
        sheet.requireView().findViewById<View>(id).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun requestedLeaveIsStoredAndListed() {
        // A zone whose date differs from UTC's at this hour: the day picked is the day sent.
        TimeZone.setDefault(TimeZone.getTimeZone(if (ZonedDateTime.now(ZoneOffset.UTC).hour < 10) "Pacific/Pago_Pago" else "Pacific/Kiritimati"))
        val controller = Robolectric.buildActivity(MyLeaveRequestActivity::class.java).setup()
        val activity = controller.get()
        // The empty note shows once the first fetch finds no requests.
        waitUntil { activity.findViewById<View>(ViewIds.ll_noLeave).visibility == View.VISIBLE }

        activity.findViewById<View>(ViewIds.btLeaveRequest).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("bottomsheet")?.view != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("bottomsheet") as LeaveRequestSheet
        pickDate(sheet, ViewIds.start_date_text)
        pickDate(sheet, ViewIds.end_date_text)
        val picked = sheet.requireView().findViewById<TextView>(ViewIds.start_date_text).text.toString()
        sheet.requireView().findViewById<EditText>(ViewIds.etLeaveReason).setText("Family function")
        sheet.requireView().findViewById<View>(ViewIds.btSubmit).performClick()

        waitUntil { backend.store.all("leaves").isNotEmpty() }
        val leave = backend.store.all("leaves")[0]
        assertEquals("Family function", leave.get("reason").asString)
        // The first ten characters of from hold its date, which must match what the field showed.
        assertEquals(picked, leave.get("from").asString.substring(0, 10))
        assertEquals("user-student", leave.get("user").asString)
        // The screen lists it at once, without the empty note.
        waitUntil("the request listed") { activity.findViewById<RecyclerView>(ViewIds.rvMyRequest).adapter?.itemCount == 1 }
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.ll_noLeave).visibility)
        // Opened again, "My Request" lists the stored request.
        controller.pause().stop().destroy()
        // (onCreate and onResume both fetch; each answer is let in before the next step)
        val again = Robolectric.buildActivity(MyLeaveRequestActivity::class.java).create()
        val list = again.get().findViewById<RecyclerView>(ViewIds.rvMyRequest)
        waitUntil { list.adapter?.itemCount == 1 }
        again.start().resume()
        // The first screen's setup and this one together make at least four fetches, so the
        // onResume fetch has gone out before the list is checked again.
        waitUntil { backend.log.count { it.endsWith("/leave/mine") } >= 4 }
        waitUntil { list.adapter?.itemCount == 1 }
    }

    @Test
    fun aRequestWithoutReasonIsNotSent() {
        val activity = Robolectric.buildActivity(MyLeaveRequestActivity::class.java).setup().get()
        activity.findViewById<View>(ViewIds.btLeaveRequest).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("bottomsheet")?.view != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("bottomsheet") as LeaveRequestSheet
        pickDate(sheet, ViewIds.start_date_text)
        pickDate(sheet, ViewIds.end_date_text)
        sheet.requireView().findViewById<View>(ViewIds.btSubmit).performClick()

        // Both dates were picked, so the empty reason alone is what gets refused.
        assertEquals("Start Date , End Date and Reason are Mandatory", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.store.all("leaves").isEmpty())
    }
}
