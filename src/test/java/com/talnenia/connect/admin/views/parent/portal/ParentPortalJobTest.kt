/*
 * Walks the admin parent-portal screens under Robolectric against a backend that an admin sign-in
 * starts before each test and that is stopped after it. Each test builds one activity, acts on its
 * views, and follows the app to the next screen by building that activity from the intent the
 * shadow recorded as started, which carries the extras the screen set. Loads from the backend run
 * in the background, so every check waits with waitUntil on an adapter count, a finishing flag or
 * a toast. Where a click posts work, such as showing a dialog or a sheet or changing a page, the
 * main looper is idled before the result is read.
 */
package com.talnenia.connect.admin.views.parent.portal

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.R.id as MaterialIds
import com.google.android.material.textfield.TextInputLayout
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.parent.bulkupload.activity.AddParentManuallyActivity
import com.talnenia.connect.admin.views.parent.bulkupload.activity.BulkUploadParentsActivity
import com.talnenia.connect.admin.views.parent.bulkupload.activity.ParentsListActivity
import com.talnenia.connect.admin.views.parent.calls.activity.CallStudentSearchActivity
import com.talnenia.connect.admin.views.parent.calls.activity.UpcomingCallsActivity
import com.talnenia.connect.admin.views.parent.main.activity.AdminParentIntroductionActivity
import com.talnenia.connect.admin.views.parent.main.activity.AdminParentTabActivity
import com.talnenia.connect.admin.views.parent.messages.activity.MessageStudentSearchActivity
import com.talnenia.connect.admin.views.parent.messages.activity.ParentMessageThreadActivity
import com.talnenia.connect.admin.views.parent.messages.activity.ParentMessagesActivity
import com.talnenia.connect.admin.views.parent.messages.fragment.SelectParentMessageFragment
import com.talnenia.connect.admin.views.parent.reports.activity.ReportsStudentSearchActivity
import com.talnenia.connect.row
import com.talnenia.connect.ui.splash.SplashActivity
import com.talnenia.parentmodule.R.id as ParentIds
import com.talnenia.parentmodule.model.dashboard.RespGetStudentsForParent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import java.net.URL
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.time.Duration

/**
 * The admin's parent portal: onboarding (kept over a restart), parents per batch, adding a parent
 * (who then signs in and picks the child) or a sheet of them, messaging parents, cancelling a call and a report's thread.
 */
@RunWith(RobolectricTestRunner::class)
class ParentPortalJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun finishingTheWalkthroughMarksOnboardingDoneAndOpensTheHub() {
        val activity = Robolectric.buildActivity(AdminParentIntroductionActivity::class.java).setup().get()
        // Jumps straight to page 4 of the walkthrough, the page that shows the Get Started button.
        activity.findViewById<ViewPager2>(ViewIds.vpParentIntro).currentItem = 4
        // The page change is delivered through the main looper, so it is idled before the button's
        // visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.btnGetStarted).visibility)
        activity.findViewById<View>(ViewIds.btnGetStarted).performClick()

        // Finishing is the sign that the click has started the next screen, so only then is the
        // recorded intent read.
        waitUntil("the hub") { activity.isFinishing }
        assertEquals(AdminParentTabActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A restart reads the organisation again (the splash), and the walkthrough stays done.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Each poll advances the main looper by 200 ms so that the splash's delayed work can run,
        // until the splash has started its next screen.
        waitUntil("the restart") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); shadowOf(splash).nextStartedActivity != null }
        // Read only after the splash has moved on, so the check shows that the flag survived the
        // restart and was not reset.
        assertTrue(Prefs.getBoolean("parent_onboarding_status", false))
    }

    @Test
    fun batchesAreSearchedAndAParentAddedByHandPicksTheChild() {
        val bulk = Robolectric.buildActivity(BulkUploadParentsActivity::class.java).setup().get()
        val rv = bulk.findViewById<RecyclerView>(ViewIds.rvBatches)
        // One batch is listed at first; the two searches then filter it to none and back to one.
        waitUntil("the batches") { rv.adapter?.itemCount == 1 }
        bulk.findViewById<EditText>(ViewIds.etSearch).setText("physics")
        waitUntil("the search") { rv.adapter?.itemCount == 0 }
        bulk.findViewById<EditText>(ViewIds.etSearch).setText("12 a")
        waitUntil("the search") { rv.adapter?.itemCount == 1 }
        // The add icon starts the manual-add screen; its recorded intent is handed to
        // buildActivity so the batch chosen on the row reaches that screen.
        rv.row(0).findViewById<View>(ViewIds.ivAdd).performClick()
        val activity = Robolectric.buildActivity(AddParentManuallyActivity::class.java, shadowOf(bulk).nextStartedActivity).setup().get()
        // The student spinner fills from the chosen batch's students, one of them here.
        waitUntil("the batch's students") { activity.findViewById<Spinner>(ViewIds.spStudents).adapter?.count == 1 }
        activity.findViewById<EditText>(ViewIds.etName).setText("Mira Mother")
        activity.findViewById<EditText>(ViewIds.etPhone).setText("9000000077")
        activity.findViewById<View>(ViewIds.btnAdd).performClick()
        // The screen finishes only after the add succeeds, so finishing stands for the backend
        // having stored the parent.
        waitUntil("the parent added") { activity.isFinishing }

        // The new parent signs in (the phone is the first password) and picks the child.
        AppSession.parentPicksTheChild("9000000077", "9000000077")
        // single throws if no student or more than one student is selected, so this checks both
        // that the pick is unique and which student it is.
        assertEquals("user-student", Hawk.get<List<RespGetStudentsForParent>>("students_list").single { it.isSelected }.userId)
    }

    @Test
    fun aParentsSheetIsDownloadedFilledInAndUploaded() {
        val bulk = Robolectric.buildActivity(BulkUploadParentsActivity::class.java).setup().get()
        val rv = bulk.findViewById<RecyclerView>(ViewIds.rvBatches)
        waitUntil("the batches") { rv.adapter?.itemCount == 1 }
        rv.row(0).findViewById<View>(ViewIds.btnDownload).performClick()
        // The download click shows the info dialog tagged BulkUploadInfo through the looper;
        // idling makes it findable.
        shadowOf(Looper.getMainLooper()).idle()
        // The storage permission is granted before the dialog's button is clicked, so the download
        // step finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        (bulk.supportFragmentManager.findFragmentByTag("BulkUploadInfo") as DialogFragment).requireView()
            .findViewById<View>(ViewIds.btnGetStarted).performClick()
        // The shadow DownloadManager records the requests that are enqueued, without downloading
        // anything.
        val downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java))
        waitUntil("the sheet's download") { downloads.requestCount > 0 }
        // Tries request ids 0 to 2 and takes the first one recorded, then fetches that request's
        // URI over URL to get the sheet's text.
        val sheet = URL(shadowOf((0L..2L).mapNotNull { downloads.getRequest(it) }.first()).uri.toString()).readText()

        // Sara's row gets two parents' numbers; the filled-in sheet is picked for upload.
        val filled = sheet.replace("Sara Student,9000000003,,,,", "Sara Student,9000000003,Rao,9000000081,9000000082,")
        val uri = Uri.parse("content://sheets/parents.csv")
        // The filled-in text is served from a content URI, which stands in for the file a user
        // would pick.
        shadowOf(bulk.contentResolver).registerInputStream(uri, filled.byteInputStream())
        rv.row(0).findViewById<View>(ViewIds.btnUpload).performClick()
        // The upload click starts a picker for a result; receiveResult answers that request with
        // RESULT_OK and the registered URI, as if the file had been picked.
        shadowOf(bulk).receiveResult(shadowOf(bulk).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The two numbers added to Sara's row give the count in this toast.
        waitUntil("the upload") { ShadowToast.getTextOfLatestToast() == "2 parents linked" }

        val parents = Robolectric.buildActivity(ParentsListActivity::class.java).setup().get().findViewById<RecyclerView>(ViewIds.rvParents)
        // Three parents in all: the two linked by the sheet plus one other.
        waitUntil("the linked parents") { parents.adapter?.itemCount == 3 }
    }

    @Test
    fun aCancelledCallLeavesTheUpcomingCallsAndAReportsThreadOpens() {
        val calls = Robolectric.buildActivity(UpcomingCallsActivity::class.java).setup().get()
        val upcoming = calls.findViewById<RecyclerView>(ViewIds.rvUpcomingCalls)
        waitUntil("the scheduled call") { upcoming.adapter?.itemCount == 1 }
        upcoming.row(0).findViewById<View>(ViewIds.ibCancel).performClick()
        // The cancelled call has to drop out of the list that is already shown, not only out of
        // the backend.
        waitUntil("the cancelled call gone") { upcoming.adapter?.itemCount == 0 }

        val reports = Robolectric.buildActivity(ReportsStudentSearchActivity::class.java).setup().get()
        val sent = reports.findViewById<RecyclerView>(ViewIds.rvReports)
        waitUntil("the reports") { sent.adapter?.itemCount == 1 }
        sent.row(0).findViewById<View>(ViewIds.btnExpand).performClick()
        // The expand click starts the message thread; building it from the recorded intent passes
        // the report's thread to it.
        val thread = Robolectric.buildActivity(ParentMessageThreadActivity::class.java, shadowOf(reports).nextStartedActivity).setup().get()
        waitUntil("the report's thread") { thread.findViewById<RecyclerView>(ViewIds.rvMessages).adapter?.itemCount == 1 }
    }

    @Test
    fun aCallScheduledForAStudentWithNoParentIsListed() {
        val calls = Robolectric.buildActivity(UpcomingCallsActivity::class.java).setup().get()
        val upcoming = calls.findViewById<RecyclerView>(ViewIds.rvUpcomingCalls)
        waitUntil("the scheduled call") { upcoming.adapter?.itemCount == 1 }
        calls.findViewById<View>(ViewIds.btnScheduleCall).performClick()
        // The schedule button's recorded intent opens the student search for calls.
        val search = Robolectric.buildActivity(CallStudentSearchActivity::class.java, shadowOf(calls).nextStartedActivity).setup().get()
        search.findViewById<EditText>(ViewIds.etSearch).setText("ravi")
        val students = search.findViewById<RecyclerView>(ViewIds.rvStudents)
        waitUntil("Ravi, who has no parent linked") { students.adapter?.itemCount == 1 }
        students.row(0).findViewById<View>(ViewIds.btnView).performClick()
        // The View click shows the scheduling sheet tagged ScheduleNewCall; idling lets the
        // fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = search.supportFragmentManager.findFragmentByTag("ScheduleNewCall")!!.requireView()
        // The licence text arrives from the backend after the sheet opens, so scheduling waits for
        // it.
        waitUntil("the free licence") { sheet.findViewById<TextView>(ViewIds.tvLicense).text.isNotEmpty() }

        // Tomorrow, typed into the date picker, at the time the clock offers.
        sheet.findViewById<View>(ViewIds.dateTimeOverlay).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val datePicker = search.supportFragmentManager.findFragmentByTag("Date Picker")!!.requireView()
        // The header toggle switches the Material date picker to text input, so a date can be
        // typed in instead of picked from the calendar.
        datePicker.findViewById<View>(MaterialIds.mtrl_picker_header_toggle).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Builds the typed date in the default locale's short pattern with the year widened to
        // four digits, so for example M/d/yy becomes M/d/yyyy.
        val format = (DateFormat.getDateInstance(DateFormat.SHORT) as SimpleDateFormat).toPattern().replace(Regex("y+"), "yyyy")
        datePicker.findViewById<TextInputLayout>(MaterialIds.mtrl_picker_text_input_date).editText!!
            .setText(SimpleDateFormat(format).format(Date(System.currentTimeMillis() + 86_400_000L)))
        datePicker.findViewById<View>(MaterialIds.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the date opens the time picker tagged Time Picker, whose OK accepts the time
        // it offers.
        search.supportFragmentManager.findFragmentByTag("Time Picker")!!.requireView()
            .findViewById<View>(MaterialIds.material_timepicker_ok_button).performClick()
        sheet.findViewById<View>(ViewIds.btnSchedule).performClick()
        // The search screen finishes once the call is scheduled.
        waitUntil("the call scheduled") { search.isFinishing }

        // The calls screen built at the start of the test is checked again and must now show both
        // calls.
        waitUntil("the new call") { upcoming.adapter?.itemCount == 2 }
        // Picks the row by student name, so the order of the two calls does not matter; single
        // fails if no row or both rows match.
        val row = (0 until 2).map { upcoming.row(it) }.single { it.findViewById<TextView>(ViewIds.tvStudent).text.toString() == "Ravi Student" }
        // Ravi has no linked parent, so the parent-name field of his call is empty.
        assertEquals("", row.findViewById<TextView>(ViewIds.tvParentName).text.toString())
    }

    @Test
    fun aMessageIsStartedFromAStudentsParents() {
        val inbox = Robolectric.buildActivity(ParentMessagesActivity::class.java).setup().get()
        // Either state shows the inbox has loaded: a list adapter for existing threads, or the
        // visible first-message prompt when there are none.
        waitUntil("the inbox") { inbox.findViewById<RecyclerView>(ViewIds.rvMessages).adapter != null ||
            inbox.findViewById<View>(ViewIds.llFirstMessage).visibility == View.VISIBLE }
        inbox.findViewById<View>(ViewIds.btnSendMessage).performClick()
        // nextStartedActivity removes the recorded intent, so it is kept here, checked, and then
        // used to build the search screen.
        val next = shadowOf(inbox).nextStartedActivity
        assertEquals(MessageStudentSearchActivity::class.java.name, next.component!!.className)

        val search = Robolectric.buildActivity(MessageStudentSearchActivity::class.java, next).setup().get()
        search.findViewById<EditText>(ViewIds.etSearch).setText("sara")
        val students = search.findViewById<RecyclerView>(ViewIds.rvStudents)
        waitUntil("the students found") { students.adapter?.itemCount == 1 }
        students.row(0).findViewById<View>(ViewIds.btnView).performClick()
        // The View click shows the parent-selection sheet tagged SelectParent; idling attaches it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The cast fails if the tag is held by some other fragment.
        val sheet = search.supportFragmentManager.findFragmentByTag("SelectParent") as SelectParentMessageFragment
        val parents = sheet.requireView().findViewById<RecyclerView>(ViewIds.rvParents)
        // Sara has one parent linked, so the sheet lists one parent.
        waitUntil("the student's parents") { parents.adapter?.itemCount == 1 }
    }
}
