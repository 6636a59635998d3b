/*
 * Covers two live-class flows of a signed-in admin under Robolectric against a local backend. The
 * first test seeds a meeting held today and one attendance record into the store. It then drives
 * the history screen (licence spinner, date picker, search) and opens the meeting's attendance
 * list. The second test buys a licence: an invalid email is refused, a valid one creates a payment
 * order and starts the payment screen. Two gateway reports are then fed in, and only the one with
 * a captured payment of the order's amount adds the licence.
 */
package com.talnenia.connect.admin.views.golive

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.golive.activity.ZoomLectureCreateActivity
import com.talnenia.connect.admin.views.golive.activity.ZoomMeetingHistoryActivity
import com.talnenia.connect.admin.views.golive.activity.ZoomMeetingStudentsListActivity
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import com.talnenia.connect.admin.views.zoom.fragment.ZoomEmailDialog
import com.talnenia.connect.row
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
import server.Store
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Buying a live-class licence (paid only by a captured payment of its order) and the attendance of a past live class. */
@RunWith(RobolectricTestRunner::class)
class LiveClassHistoryJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun todaysLiveClassListsTheStudentsWhoAttended() {
        // Today as yyyy-MM-dd in a fixed locale. It is used to seed the meeting, to check the date
        // field and to count today's meetings in the store.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // Seeds a meeting on licence lic-1 that starts and ends today with no batches. The
        // attendance row below is linked to it by meetingId.
        backend.store.insert("zoomMeetings", JsonObject().apply {
            addProperty("orgId", "org-1"); addProperty("credentialId", "lic-1"); addProperty("meetingId", "mtg-1")
            addProperty("topic", "Optics revision"); addProperty("description", "")
            addProperty("startsAt", "${today}T10:00:00.000Z"); addProperty("endsAt", "${today}T11:00:00.000Z")
            add("batches", com.google.gson.JsonArray())
        })
        backend.store.insert("zoomAttendance", JsonObject().apply {
            addProperty("meetingId", "mtg-1"); addProperty("userName", "Sara Student")
        })
        val history = Robolectric.buildActivity(ZoomMeetingHistoryActivity::class.java).setup().get()
        val licences = history.findViewById<Spinner>(ViewIds.spZoomLicense)
        waitUntil("the licences") { licences.adapter?.count == 1 }
        // The spinner is measured and laid out by hand, and the looper idled, so that its one
        // licence entry can settle before the search.
        licences.measure(0, 0)
        licences.layout(0, 0, 1080, 100)
        idle()
        history.findViewById<View>(ViewIds.etDateRangeMeetingHistory).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(today, history.findViewById<EditText>(ViewIds.etDateRangeMeetingHistory).text.toString())
        history.findViewById<View>(ViewIds.btSearch).performClick()
        val meetings = history.findViewById<RecyclerView>(ViewIds.rvMeetingHistory)
        // Today's classes of the licence: this one and any seeded for today.
        val todays = backend.store.where("zoomMeetings", "credentialId", "lic-1").count { it.get("startsAt").asString.startsWith(today) }
        // The list must hold exactly the number of today's lic-1 meetings counted in the store, so
        // the wait stays correct whatever else was seeded.
        waitUntil("today's classes") { meetings.adapter?.itemCount == todays }
        // single() fails if the topic appears on no row or on several rows.
        val row = (0 until todays).map { meetings.row(it) }
            .single { it.findViewById<TextView>(ViewIds.tvMeetingName).text.toString() == "Optics revision" }
        row.findViewById<View>(ViewIds.tvShowAttendance).performClick()
        // The attendance link starts the students list. Building it from that intent must bring up
        // the one seeded attendance row.
        val studentsIntent = shadowOf(history).nextStartedActivity
        assertEquals(ZoomMeetingStudentsListActivity::class.java.name, studentsIntent.component!!.className)

        val students = Robolectric.buildActivity(ZoomMeetingStudentsListActivity::class.java, studentsIntent).setup().get()
        val list = students.findViewById<RecyclerView>(ViewIds.rvMeetingStudents)
        waitUntil("Sara's attendance") { list.adapter?.itemCount == 1 }
    }

    @Test
    fun buyingALicenceChecksTheEmailAndIsPaidOnlyWithACapturedPayment() {
        val live = Robolectric.buildActivity(ZoomLectureCreateActivity::class.java).setup().get()
        live.findViewById<View>(ViewIds.cdBuyLicense).performClick()
        idle()
        val dialog = live.supportFragmentManager.fragments.filterIsInstance<ZoomEmailDialog>().single().requireView()
        val email = dialog.findViewById<EditText>(ViewIds.etLicenseEmail)
        // A malformed address sets the field's error and starts no payment.
        email.setText("not-an-email")
        dialog.findViewById<View>(ViewIds.btnBuyLicense).performClick()
        assertEquals("Enter a valid email", email.error)

        email.setText("tutor@chirm.example")
        dialog.findViewById<View>(ViewIds.btnBuyLicense).performClick()
        // nextStartedActivity pops the recorded intent, so the intent found inside the poll is
        // kept in payment rather than read a second time.
        var payment: Intent? = null
        waitUntil("the payment screen") { shadowOf(live).nextStartedActivity?.also { payment = it } != null }
        assertEquals(TutorPaymentActivity::class.java.name, payment!!.component!!.className)
        assertEquals("license", payment!!.getStringExtra("type"))
        val order = backend.store.first("paymentOrders", "email", "tutor@chirm.example")
        // The payment screen gets an order id made of "order_" followed by the stored
        // paymentOrders record's _id.
        assertEquals("order_" + Store.str(order, "_id"), payment!!.getStringExtra("razorpayOrderId"))
        // The gateway's report with no captured payment buys nothing; with the order's amount captured (the test's own
        // call) the licence joins the live-class history's licences.
        val pay = Robolectric.buildActivity(TutorPaymentActivity::class.java, payment).setup().get()
        val orderId = payment!!.getStringExtra("razorpayOrderId")!!
        // A report with no captured payment still reaches the licence callback, which is checked
        // in the log under the lock on backend. The order's paid flag stays false.
        pay.onPaymentSuccess(null, AppSession.gatewayReport(orderId))
        waitUntil("the refusal") { synchronized(backend) { backend.log.contains("POST /api/v1/payment/license/callback") } }
        assertFalse(order.get("paid").asBoolean)
        // The captured amount is in hundredths: the order amount times 100, rounded, so 499.0
        // becomes 49900.
        pay.onPaymentSuccess(null, AppSession.capture(backend, orderId, Math.round(order.get("amount").asDouble * 100)))
        waitUntil("the success") { pay.findViewById<View>(ViewIds.cdSuccess).visibility == View.VISIBLE }
        val licences = Robolectric.buildActivity(ZoomMeetingHistoryActivity::class.java).setup().get().findViewById<Spinner>(ViewIds.spZoomLicense)
        // Two licences: the seeded one plus the one just bought.
        waitUntil("the licences") { licences.adapter?.count == 2 }
    }
}
