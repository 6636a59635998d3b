/*
 * Exercises the parent module's screens under Robolectric. Before each test, signInAsParent starts
 * a backend signed in as the seeded parent and writes a one-child "students_list" to Hawk, and the
 * screens read the selected child from that entry. Each test opens activities through open, waits
 * with waitUntil for backend data to reach a list or view, and often checks the backend's store
 * for what a screen wrote. The tests of the student picker delete the Hawk entry first. One test
 * signs in as another role partway through with AppSession.logIn, so its steps must run in the
 * order written.
 */
package com.talnenia.parentmodule

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.parent.bulkupload.activity.AddParentManuallyActivity
import com.talnenia.connect.admin.views.parent.messages.activity.MessageStudentSearchActivity
import com.talnenia.connect.admin.views.parent.messages.fragment.SelectParentMessageFragment
import com.talnenia.connect.row
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.talnenia.parentmodule.model.dashboard.RespGetStudentsForParent
import com.talnenia.parentmodule.ui.announcement.activity.ParentAnnouncementListActivity
import com.talnenia.parentmodule.ui.attendance.activity.ParentAttendanceListActivity
import com.talnenia.parentmodule.ui.call.activity.ParentScheduledCallsActivity
import com.talnenia.parentmodule.ui.call.activity.ParentUpcomingCallsActivity
import com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity
import com.talnenia.parentmodule.ui.fee.activity.FeePaymentActivity
import com.talnenia.parentmodule.ui.fee.activity.ParentPaidFeesActivity
import com.talnenia.parentmodule.ui.fee.activity.ParentUpcomingFeesActivity
import com.talnenia.parentmodule.ui.homework.activity.ParentHomeworkListActivity
import com.talnenia.parentmodule.ui.message.activity.ParentMessageThreadActivity
import com.talnenia.parentmodule.ui.message.activity.ParentMessagesActivity
import com.talnenia.parentmodule.ui.message.activity.ParentReceivedReportsActivity
import com.talnenia.parentmodule.ui.product.activity.ParentProductsListActivity
import com.talnenia.parentmodule.ui.profile.activity.ParentProfileEditActivity
import com.talnenia.parentmodule.ui.profile.activity.ParentProfilesListActivity
import com.talnenia.parentmodule.ui.profile.fragment.ChangeParentPasswordFragment
import com.talnenia.parentmodule.ui.quiz.activity.ParentAttemptedQuizzesActivity
import com.talnenia.parentmodule.ui.quiz.activity.ParentUpcomingQuizzesActivity
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreDetailsActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.talnenia.connect.zoom.ZoomCallActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.Backend
import server.Store

/**
 * The parent module's screens against the stand-in backend. Each test signs in as the seeded parent (AppSession) and leaves the
 * child selected the way the student picker leaves it (Hawk "students_list"), then opens the screen under test as the
 * dashboard does.
 */
@RunWith(RobolectricTestRunner::class)
class ParentModuleTest {
    /**
     * Reassigned in signInAsParent for each test and stopped in stop.
     */
    private lateinit var backend: Backend

    @Before
    fun signInAsParent() {
        backend = AppSession.signIn(AppSession.PARENT)
        // Written before any activity is built, because the screens read the selected child from
        // this key when they load.
        Hawk.put("students_list", listOf(RespGetStudentsForParent(true, "user-student", "Sara Student", "", true)))
    }

    @After
    fun stop() = backend.stop()

    /**
     * Sets the component on the given intent and keeps its extras, then runs the activity through
     * create, start and resume with setup.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): ActivityController<T> =
        Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup()


    /**
     * Yields -1 while a list has no adapter, so a wait for zero rows cannot pass before any data
     * has arrived.
     */
    private fun Activity.rows(id: Int) = findViewById<RecyclerView>(id).adapter?.itemCount ?: -1

    /**
     * Walks the window's view tree depth first and keeps only TextViews whose isShown is true,
     * which requires the view and all its ancestors to be visible.
     */
    private fun Activity.texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(window.decorView)
        return out
    }

    /**
     * Forces a 1080-wide layout up to 4000 tall so that getChildAt returns bound rows. Otherwise
     * nothing lays out the list in these tests.
     */
    private fun RecyclerView.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
    }

    @Test
    fun announcementsListNewestFirst() {
        val a = open(ParentAnnouncementListActivity::class.java).get()
        waitUntil("announcements") { a.rows(R.id.rvAnnouncements) == 2 }
        val rv = a.findViewById<RecyclerView>(R.id.rvAnnouncements).apply { layOut() }
        // After layout, child 0 is adapter position 0, so this checks which announcement the
        // screen's ordering puts on top.
        assertEquals("Winter break starts on 24 December", rv.getChildAt(0).findViewById<TextView>(R.id.tvAnnouncement).text)
    }

    @Test
    fun attendanceIsComputedFromTheRecords() {
        val a = open(ParentAttendanceListActivity::class.java).get()
        waitUntil("attendance") { a.rows(R.id.rvAttendance) == 1 }
        // The percentage is the screen's own computation from the attendance records, shown with
        // one decimal place and a percent sign.
        assertEquals("75.0%", a.findViewById<TextView>(R.id.tvPercent).text.toString())
    }

    @Test
    fun attemptedQuizzesAreSearchedAndUpcomingOnesListed() {
        val a = open(ParentAttemptedQuizzesActivity::class.java).get()
        waitUntil("attempted quizzes") { a.rows(R.id.rvAttemptedQuizzes) == 1 }
        a.findViewById<EditText>(R.id.etSearchQuizzes).setText("Motion")
        // Each setText refilters the list, so each result is awaited. One term drops the count to
        // zero and the next term brings it back to one.
        waitUntil("search") { a.rows(R.id.rvAttemptedQuizzes) == 0 }
        a.findViewById<EditText>(R.id.etSearchQuizzes).setText("optics")
        waitUntil("search") { a.rows(R.id.rvAttemptedQuizzes) == 1 }

        // The student's quiz list's upcoming quiz; a quiz without questions is not listed.
        val upcoming = open(ParentUpcomingQuizzesActivity::class.java).get()
        waitUntil("upcoming quizzes") { upcoming.rows(R.id.rvUpcomingQuizzes) == 1 }
        val row = upcoming.findViewById<RecyclerView>(R.id.rvUpcomingQuizzes).row(0)
        // The row joins the quiz name and its subject with a bullet character.
        assertEquals("Energy Preview \u2022 Physics", row.findViewById<TextView>(R.id.tvQuizName).text.toString())
    }

    @Test
    fun payingAnUpcomingFeeIsConfirmedOnlyByACapturedPaymentOfItsAmount() {
        val fees = open(ParentUpcomingFeesActivity::class.java).get()
        waitUntil("upcoming fees") { fees.rows(R.id.rvFees) == 1 }
        val rv = fees.findViewById<RecyclerView>(R.id.rvFees).apply { layOut() }
        rv.getChildAt(0).findViewById<View>(R.id.btnPay).performClick()
        // The also block copies the recorded intent's extras onto the fee screen's own intent so
        // they can be read below. It returns the intent, so the wait ends as soon as the screen
        // starts the payment activity.
        waitUntil("payment order") { shadowOf(fees).nextStartedActivity?.also { fees.intent.putExtras(it) } != null }
        val orderId = fees.intent.getStringExtra("razorpayOrderId")
        // The order id the backend hands out is "order_" followed by the _id of the stored payment
        // order for fee-2.
        assertEquals(orderId, "order_" + Store.str(backend.store.first("paymentOrders", "fee", "fee-2"), "_id"))

        // The gateway reports success, but with a captured payment of 15 rupees instead of 1,500 the screen keeps
        // checking; once 1,500 is captured (the test's own call) its next check finds the fee paid.
        val pay = open(FeePaymentActivity::class.java, Intent().putExtra("student_fee_id", "fee-2").putExtra("razorpayOrderId", orderId)).get()
        // onPaymentSuccess is called directly as the gateway callback would be, with a payment id
        // and whatever capture returns for the order.
        pay.onPaymentSuccess("pay_1", AppSession.capture(backend, orderId!!, 1500))
        // Synchronised on the backend while reading its request log, and waits only until at least
        // one payment status request has been made.
        waitUntil("the first check") { synchronized(backend) { backend.log.any { it.endsWith("/student/payment/status") } } }
        assertFalse(backend.store.first("studentFees", "_id", "fee-2").get("status").asBoolean)
        // The capture comes after that first check on purpose, so the success panel can only come
        // from a later status check.
        AppSession.capture(backend, orderId, 150000)
        waitUntil("confirmed payment") { pay.findViewById<View>(R.id.clSuccess).visibility == View.VISIBLE }

        val paidFees = open(ParentPaidFeesActivity::class.java).get()
        // Two paid fees are expected now, the one already paid in the seeded data plus fee-2.
        waitUntil("paid fees") { paidFees.rows(R.id.rvFees) == 2 }
    }

    @Test
    fun messagesThreadAndReplyReachTheBackend() {
        val list = open(ParentMessagesActivity::class.java).get()
        waitUntil("messages") { list.rows(R.id.rvMessages) == 1 }

        // Opened directly with the thread id and the receiver's id and name, the extras the thread
        // screen is given when started from a list.
        val thread = open(ParentMessageThreadActivity::class.java, Intent().putExtra("thread_id", "msg-1")
            .putExtra("receiver_id", "user-faculty").putExtra("receiver_name", "Farid Faculty")).get()
        waitUntil("thread") { thread.rows(R.id.rvMessages) == 2 }
        thread.findViewById<EditText>(R.id.etMessage).setText("Thank you")
        thread.findViewById<View>(R.id.fabSend).performClick()
        // Both waits are needed: this one shows the store received the reply, and the next that
        // the screen reloaded the thread after sending.
        waitUntil("reply stored") { backend.store.first("parent_messages", "_id", "msg-1").getAsJsonArray("replies").size() == 2 }
        waitUntil("thread refreshed") { thread.rows(R.id.rvMessages) == 3 }
    }

    /** A report opens as its thread, headed with the one who sent it (the faculty member), not the parent. */
    @Test
    fun reportsFromTheInstituteAreListed() {
        val a = open(ParentReceivedReportsActivity::class.java).get()
        waitUntil("reports") { a.rows(R.id.rvMessages) == 1 }
        a.findViewById<RecyclerView>(R.id.rvMessages).row(0).findViewById<View>(com.connect.talnenia.R.id.btnReply).performClick()
        // Built from the intent the reports screen recorded, so the heading comes from the extras
        // that screen actually passes.
        val thread = Robolectric.buildActivity(ParentMessageThreadActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("Farid Faculty", thread.findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text.toString())
    }

    /** The batch's homework (the admin's records) with the child's graded submission, its marks out of the homework's. */
    @Test
    fun homeworkSubmissionShowsItsMarks() {
        val a = open(ParentHomeworkListActivity::class.java).get()
        waitUntil("homework") { a.rows(R.id.rvHomeworks) == 3 }
        val rv = a.findViewById<RecyclerView>(R.id.rvHomeworks).apply { layOut() }
        // single fails the test if no laid-out row, or more than one, has that title.
        val graded = (0 until rv.childCount).map { rv.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tvTitle).text.toString() == "Units and measures" }
        graded.findViewById<View>(R.id.tvViewSubmission).performClick()
        // ShadowDialog records the latest dialog shown, so a non-null value means the submission
        // dialog has opened.
        waitUntil("submission") { org.robolectric.shadows.ShadowDialog.getLatestDialog() != null }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The marks and the homework's maximum are shown as decimals in the dialog's title.
        assertEquals("Marks: 8.0 / 10.0", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }

    /** A recommended course is the store's package: its row opens the store's details, ready to buy. */
    @Test
    fun recommendedProductsAreListed() {
        val a = open(ParentProductsListActivity::class.java).get()
        waitUntil("products") { a.rows(R.id.rvRecommendedProducts) == 2 }
        a.findViewById<RecyclerView>(R.id.rvRecommendedProducts).row(0).performClick()
        val details = Robolectric.buildActivity(PrivateStoreDetailsActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val buy = details.findViewById<TextView>(com.talnenia.marketplace.R.id.btStoreAction)
        // Waits on the button's text rather than its visibility, since the text is what shows the
        // package has loaded and is not yet bought.
        waitUntil("the package's details") { buy.text.toString() == "Buy now" }
        assertEquals("Physics Crash Course", details.findViewById<TextView>(com.talnenia.marketplace.R.id.tvStoreTitle).text.toString())
    }

    @Test
    fun ownProfileOpensTheEditorWhichChangesThePassword() {
        val list = open(ParentProfilesListActivity::class.java).get()
        waitUntil("parents") { list.rows(R.id.rvProfiles) == 1 }
        list.findViewById<RecyclerView>(R.id.rvProfiles).apply { layOut() }.getChildAt(0).performClick()
        // Only the target class of the recorded intent is checked; the editor is then opened
        // separately with an empty intent.
        assertEquals(ParentProfileEditActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)

        val edit = open(ParentProfileEditActivity::class.java).get()
        waitUntil("profile") { edit.findViewById<EditText>(R.id.etName).text.toString() == "Paul Parent" }
        edit.findViewById<View>(R.id.chipChangePassword).performClick()
        // Runs the pending fragment transaction so the password sheet is added. The next line's
        // single fails if it was added twice or not at all.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = edit.supportFragmentManager.fragments.filterIsInstance<ChangeParentPasswordFragment>().single()
        val v = sheet.requireView()
        v.findViewById<EditText>(R.id.etOldPassword).setText("parent123")
        v.findViewById<EditText>(R.id.etNewPassword).setText("short")
        v.findViewById<EditText>(R.id.etReNewPassword).setText("short")
        v.findViewById<View>(R.id.btnSave).performClick()
        // Five characters is one under the minimum, and the error is checked with no wait, so the
        // length check runs before any request.
        assertEquals("Password should be at least 6 characters", v.findViewById<TextInputLayout>(R.id.tilNewPassword).error)

        v.findViewById<EditText>(R.id.etNewPassword).setText("parent456")
        v.findViewById<EditText>(R.id.etReNewPassword).setText("parent456")
        v.findViewById<View>(R.id.btnSave).performClick()
        // Waits until the stored record for user-parent has the new password, which shows the save
        // reached the backend.
        waitUntil("password changed") { Store.str(backend.store.first("users", "_id", "user-parent"), "password") == "parent456" }
    }

    @Test
    fun notificationsTheInstituteSentAreListed() {
        val a = open(com.talnenia.parentmodule.ui.dashboard.activity.ParentNotificationsListActivity::class.java).get()
        // At least one, so more seeded notifications would still pass. The title check reads only
        // the first laid-out row.
        waitUntil("notifications") { a.rows(R.id.rvReceivedNotifications) >= 1 }
        val rv = a.findViewById<RecyclerView>(R.id.rvReceivedNotifications).apply { layOut() }
        assertEquals("Holiday", rv.getChildAt(0).findViewById<TextView>(R.id.tvNotificationTitle).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.llNoNotifications).visibility)
    }

    @Test
    fun theChildPickedAfterLoginOpensTheDashboardWithTheirData() {
        // Removed so the picker starts with no stored choice, and whatever the entry holds
        // afterwards comes from the tap.
        Hawk.delete("students_list")
        val pick = open(com.talnenia.parentmodule.ui.dashboard.activity.SelectStudentActivity::class.java).get()
        waitUntil("children") { pick.rows(R.id.rvStudents) == 1 }
        pick.findViewById<RecyclerView>(R.id.rvStudents).apply { layOut() }.getChildAt(0).performClick()
        // After the tap, Hawk holds exactly one child, marked selected; single fails if the list
        // has any other size.
        assertEquals(true, Hawk.get<List<RespGetStudentsForParent>>("students_list").single().isSelected)
        val next = shadowOf(pick).nextStartedActivity
        assertEquals(ParentDashboardActivity::class.java.name, next.component?.className)

        val home = open(ParentDashboardActivity::class.java).get()
        waitUntil("announcements") { home.rows(R.id.rvAnnouncements) == 2 }
        assertTrue(home.findViewById<TextView>(R.id.tvWelcomeText).text.endsWith("Paul Parent"))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.llMainContainer).visibility)
        val homework = home.findViewById<RecyclerView>(R.id.rvHomeworks) // the card tags each as the homework list does
        waitUntil("homework") { (homework.adapter?.itemCount ?: 0) > 0 }
        val optics = (0 until homework.adapter!!.itemCount).map { homework.row(it) }.single { it.findViewById<TextView>(R.id.tvTitle).text.toString() == "Optics project" }
        // The homework card labels an unsubmitted homework "Upcoming", as the homework list does.
        assertEquals("Upcoming", optics.findViewById<TextView>(R.id.tvSubmitted).text.toString())
        home.findViewById<View>(R.id.tvQaCalls).performClick()
        // The dashboard's calls shortcut leads to the scheduled calls screen.
        assertEquals(ParentScheduledCallsActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun switchingChildShowsOnlyThatChildsReportsAndLocksOnItsOverdueFee() {
        // The admin links this parent to a second child, Ravi, whose lab fee is two days overdue.
        AppSession.logIn("9000000001", "admin123", AppSession.ADMIN)
        val search = open(MessageStudentSearchActivity::class.java).get()
        search.findViewById<EditText>(R.id.etSearch).setText("ravi")
        val found = search.findViewById<RecyclerView>(R.id.rvStudents)
        waitUntil("Ravi found") { found.adapter?.itemCount == 1 }
        found.row(0).findViewById<View>(R.id.btnView).performClick()
        // Runs the transaction that shows the SelectParent sheet, which the cast below needs in
        // order to find it.
        shadowOf(Looper.getMainLooper()).idle()
        (search.supportFragmentManager.findFragmentByTag("SelectParent") as SelectParentMessageFragment).requireView()
            .findViewById<View>(R.id.btnAddParent).performClick()
        // Built from the intent the search screen recorded, so the add screen gets the student it
        // was opened for.
        val add = Robolectric.buildActivity(AddParentManuallyActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        add.findViewById<EditText>(R.id.etName).setText("Paul Parent")
        add.findViewById<EditText>(R.id.etPhone).setText("9000000004")
        add.findViewById<View>(R.id.btnAdd).performClick()
        // The add screen finishing marks that the link was saved.
        waitUntil("the parent linked") { add.isFinishing }

        AppSession.logIn("9000000004", "parent123", AppSession.PARENT)
        Hawk.delete("students_list")
        val pick = open(com.talnenia.parentmodule.ui.dashboard.activity.SelectStudentActivity::class.java).get()
        // Two rows once the link exists, and the first is tapped to select it.
        waitUntil("children") { pick.rows(R.id.rvStudents) == 2 }
        pick.findViewById<RecyclerView>(R.id.rvStudents).row(0).performClick()
        val home = open(ParentDashboardActivity::class.java).get()
        waitUntil("Sara's dashboard") { home.findViewById<View>(R.id.llMainContainer).visibility == View.VISIBLE }
        val saras = open(ParentReceivedReportsActivity::class.java).get()
        waitUntil("Sara's report") { saras.rows(R.id.rvMessages) == 1 }

        // Stepping to the next child shows the fee block and hides the main container, because
        // that child has an overdue fee.
        home.findViewById<View>(R.id.ibNext).performClick()
        waitUntil("the fee lock") { home.findViewById<View>(R.id.llFeesBlock).visibility == View.VISIBLE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.llMainContainer).visibility)
        val ravis = open(ParentReceivedReportsActivity::class.java).get()
        // Opened after the switch, so it loads reports for the newly selected child.
        waitUntil("Ravi's reports") { ravis.rows(R.id.rvMessages) == 0 }
    }

    @Test
    fun anAcceptedCallIsJoinedWithTheDecryptedKeys() {
        val calls = open(ParentScheduledCallsActivity::class.java).get()
        waitUntil("pending calls") { calls.rows(R.id.rvScheduledCalls) == 1 }
        calls.findViewById<RecyclerView>(R.id.rvScheduledCalls).apply { layOut() }.getChildAt(0).findViewById<View>(R.id.btnAccept).performClick()
        waitUntil("accepted") { Store.str(backend.store.first("meetings", "_id", "meet-1"), "meetingStatus") == "accepted" }
        // The accepted call leaves the pending list once the screen reloads, so this waits for the
        // refresh after the status change.
        waitUntil("list refreshed") { calls.rows(R.id.rvScheduledCalls) == 0 }

        val upcoming = open(ParentUpcomingCallsActivity::class.java).get()
        waitUntil("accepted calls") { upcoming.rows(R.id.rvUpcomingCalls) == 1 }
        upcoming.findViewById<RecyclerView>(R.id.rvUpcomingCalls).apply { layOut() }.getChildAt(0).findViewById<View>(R.id.btnJoin).performClick()
        var zoom: Intent? = null
        // The intent is kept in a var, since the also block runs inside the lambda while the wait
        // polls.
        waitUntil("meeting screen") { shadowOf(upcoming).nextStartedActivity?.also { zoom = it } != null }
        // The meeting screen receives the organisation's SDK key and secret as intent extras.
        assertEquals("sdk-key-org-1", zoom!!.getStringExtra("apikey"))
        assertEquals("sdk-secret-org-1", zoom!!.getStringExtra("secretkey"))
        val call = Robolectric.buildActivity(ZoomCallActivity::class.java, zoom).setup().get()
        // The meeting activity is built from that same intent and reports on its status text once
        // it has joined.
        waitUntil("the call") { call.findViewById<TextView>(com.chirm.connect.R.id.tvStatus).text.toString() == "In meeting 85550123" }
    }
}
