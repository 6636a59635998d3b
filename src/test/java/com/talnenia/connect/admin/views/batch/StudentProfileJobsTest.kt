/*
 * Exercises the admin's actions on one seeded student, user-student in batch-1, each against the
 * fake Backend created in start and stopped after the test. Most tests open the profile screen
 * through profile(), which waits until the server's answer fills the name. They then click an icon
 * and read the bottom sheet that the click shows, found through sheet() by its fragment tag.
 * Results are checked in the Backend's store or request log, or through the next started activity,
 * a toast or the screen finishing. Parent linking and statistics start their own activities with
 * extras instead.
 */
package com.talnenia.connect.admin.views.batch

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.batch.activity.AddParentActivity
import com.talnenia.connect.admin.views.batch.activity.BatchStudentProfileActivity
import com.talnenia.connect.admin.views.batch.activity.BatchStudentStatsActivity
import com.talnenia.connect.admin.views.batch.activity.EditStudentProfileActivity
import com.talnenia.connect.row
import com.talnenia.connect.views.notification.activity.ReceivedNotificationsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/** The admin's actions on one student: text, notify, password, removal, batches, profile, parent, statistics. */
@RunWith(RobolectricTestRunner::class)
class StudentProfileJobsTest {
    private lateinit var backend: Backend
    /**
     * A getter, so each read returns the application Robolectric set up for the current test
     * rather than one kept from earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun studentIsTextedAndAnEmptyMessageIsNotSent() {
        val profile = profile()
        profile.findViewById<View>(ViewIds.btnMessageStudent).performClick()
        // The first send runs with an empty field: it must leave an error on the EditText, and
        // only the second click, after text is set, is expected to store a message.
        val sheet = sheet(profile, "Message")
        sheet.findViewById<View>(ViewIds.btnSendMessage).performClick()
        assertNotNull(sheet.findViewById<EditText>(ViewIds.etMessage).error)
        sheet.findViewById<EditText>(ViewIds.etMessage).setText("Bring your lab record")
        sheet.findViewById<View>(ViewIds.btnSendMessage).performClick()

        waitUntil("the message") { backend.store.all("sms").isNotEmpty() }
        // The stored sms goes to the student's phone number, the same number used to log in as the
        // student elsewhere in this file.
        assertEquals("9000000003", backend.store.all("sms")[0].get("phone").asString)
    }

    @Test
    fun studentIsNotifiedInTheApp() {
        val profile = profile()
        profile.findViewById<View>(ViewIds.ivNotify).performClick()
        val sheet = sheet(profile, "Notify Student")
        sheet.findViewById<EditText>(ViewIds.etMessage).setText("Your test is on Monday")
        sheet.findViewById<View>(ViewIds.btnSendMessage).performClick()

        waitUntil("the notification") { ShadowToast.getTextOfLatestToast() == "Notification sent successfully" }

        // Switching the session to the student makes the notifications screen load that user's
        // list from the same store.
        AppSession.logIn("9000000003", "student123", AppSession.STUDENT) // the student's bell lists it
        val bell = Robolectric.buildActivity(ReceivedNotificationsActivity::class.java).setup().get()
        val list = bell.findViewById<RecyclerView>(ViewIds.rvReceivedNotifications)
        // Two items are expected, and the one sent here is read at position 1, so it is listed
        // second.
        waitUntil("the student's notifications") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Message from Asha Admin", "Your test is on Monday"),
            listOf(ViewIds.tvNotificationTitle, ViewIds.tvNotificationText).map { list.row(1).findViewById<TextView>(it).text.toString() })
        // Only the date part and its trailing comma and space are compared, so the time shown
        // after them may differ; fixing the English locale keeps the month names independent of
        // the test machine's locale.
        val today = java.text.SimpleDateFormat("dd MMM yyyy, ", java.util.Locale.ENGLISH).format(java.util.Date())
        assertTrue(list.row(1).findViewById<TextView>(ViewIds.tvNotificationDate).text.startsWith(today)) // sent now
    }

    @Test
    fun passwordIsResetOnlyWhenBothEntriesMatch() {
        val profile = profile()
        profile.findViewById<View>(ViewIds.ivChangePassword).performClick()
        val sheet = sheet(profile, "Password")
        sheet.findViewById<EditText>(ViewIds.etNewPass).setText("sara-new-1")
        sheet.findViewById<EditText>(ViewIds.etConfirmPass).setText("sara-new-2")
        sheet.findViewById<View>(ViewIds.btnChange).performClick()
        // The condition already holds, so this wait ends on its first check; the log check after
        // it shows the mismatched pair sent no request to the password endpoint.
        waitUntil { true }
        assertTrue(backend.log.none { it.endsWith("/student/password") })

        // Once the confirmation matches the new password, the second click goes through and the
        // stored password becomes the new one.
        sheet.findViewById<EditText>(ViewIds.etConfirmPass).setText("sara-new-1")
        sheet.findViewById<View>(ViewIds.btnChange).performClick()
        waitUntil("the password") { backend.store.first("users", "_id", "user-student").get("password").asString == "sara-new-1" }
    }

    @Test
    fun studentIsRemovedAfterConfirming() {
        val profile = profile()
        profile.findViewById<View>(ViewIds.imgDelete).performClick()
        sheet(profile, "Delete Confirmation").findViewById<View>(ViewIds.btnDelete).performClick()

        // The profile finishing marks the end of the removal; after it the user record is gone and
        // batch-1's students array is empty.
        waitUntil("the removal") { profile.isFinishing }
        assertNull(backend.store.first("users", "_id", "user-student"))
        assertEquals(0, backend.store.first("batches", "_id", "batch-1").getAsJsonArray("students").size())
    }

    @Test
    fun studentIsMovedToAnotherBatch() {
        // the student sits in a later batch and moves to the first one the picker offers (Class 12 A)
        backend.store.first("batches", "_id", "batch-1").add("students", JsonArray())
        // The inserted batch-2 holds the student, and batch-1 was emptied just above, so before
        // the move the student sits in only one batch.
        backend.store.insert("batches", JsonObject().apply {
            addProperty("_id", "batch-2"); addProperty("name", "Class 11 B"); addProperty("organisation", "org-1")
            add("students", JsonArray().apply { add("user-student") }); add("faculty", JsonArray())
        })
        val profile = profile()
        profile.findViewById<View>(ViewIds.ivChangeBatch).performClick()
        val sheet = sheet(profile, "Change Batch")
        // The picker's rows come from a server call, so pickFirstOnceOffered reopens it until it
        // has rows and then ticks the first.
        pickFirstOnceOffered(sheet.findViewById(ViewIds.clModifyBatch))
        sheet.findViewById<View>(ViewIds.tvModifyHomework).performClick()

        // A move must both add the student to batch-1 and drop them from batch-2, so both counts
        // are checked.
        waitUntil("the move") { backend.store.first("batches", "_id", "batch-1").getAsJsonArray("students").size() == 1 }
        assertEquals(0, backend.store.first("batches", "_id", "batch-2").getAsJsonArray("students").size())
    }

    @Test
    fun profileIsEdited() {
        val profile = profile()
        // The e-mail the student registered with (the user record's email), as the login answers it.
        assertEquals("student@chirm.example", profile.findViewById<TextView>(ViewIds.tvStudentEmail).text.toString())
        profile.findViewById<View>(ViewIds.imgEdit).performClick()
        // The profile starts the edit screen itself; the test catches that intent and builds the
        // activity from it, so the prefilled name shows that the extras were handed over.
        val intent = shadowOf(profile).nextStartedActivity
        val activity = Robolectric.buildActivity(EditStudentProfileActivity::class.java, intent).setup().get()
        assertEquals("Sara Student", activity.findViewById<EditText>(ViewIds.etStudentName).text.toString())
        activity.findViewById<EditText>(ViewIds.etStudentName).setText("Sara S. Student")
        activity.findViewById<EditText>(ViewIds.etStudCity).setText("Nagpur")
        activity.findViewById<View>(ViewIds.tvUpdateDetail).performClick()

        waitUntil("the update") { activity.isFinishing }
        val user = backend.store.first("users", "_id", "user-student")
        assertEquals("Sara S. Student", user.get("name").asString)
        // The name is stored at the top level of the user record, but the city goes under its
        // extras object.
        assertEquals("Nagpur", user.getAsJsonObject("extras").get("city").asString)
    }

    @Test
    fun parentIsLinkedAndAShortNumberIsRefused() {
        val intent = Intent(app, AddParentActivity::class.java).putExtra("student_id", "user-student")
        val activity = Robolectric.buildActivity(AddParentActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(ViewIds.etName).setText("Mira Mother")
        // A five-digit number is refused with a toast and the screen stays open; only the
        // ten-digit number set afterwards goes through.
        activity.findViewById<EditText>(ViewIds.etNumber).setText("90000")
        activity.findViewById<RadioButton>(ViewIds.rbMother).isChecked = true
        activity.findViewById<View>(ViewIds.btnAddParent).performClick()
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Enter a valid phone number" }
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(ViewIds.etNumber).setText("9000000051")
        activity.findViewById<View>(ViewIds.btnAddParent).performClick()
        waitUntil("the parent") { activity.isFinishing }
        val parent = backend.store.first("users", "phone", "9000000051")
        assertEquals("user-student", parent.getAsJsonArray("students")[0].asString)
        // The parent record is found by its phone number, lists the student's id first, and stores
        // relation 2 for the checked mother button.
        assertEquals(2, parent.get("relation").asInt)
    }

    @Test
    fun statisticsShowTheStudentsNameAndInitials() {
        val intent = Intent(app, BatchStudentStatsActivity::class.java).putExtra("student_id", "user-student").putExtra("student_name", "Sara Student")
        val activity = Robolectric.buildActivity(BatchStudentStatsActivity::class.java, intent).setup().get()
        assertEquals("Sara Student", activity.findViewById<TextView>(ViewIds.tvStudentName).text.toString())
        // The name passed as an extra is shown unchanged, and for this two-word name the initials
        // are the two letters asserted here.
        assertEquals("SS", activity.findViewById<TextView>(ViewIds.tvStudentInitials).text.toString())
    }

    /**
     * Opens the profile for user-student in batch-1 with user_role 1. It returns only once the
     * server's answer has filled the name, so callers can click its icons right away.
     */
    private fun profile(): BatchStudentProfileActivity {
        val intent = Intent(app, BatchStudentProfileActivity::class.java)
            .putExtra("student_id", "user-student").putExtra("batchID", "batch-1").putExtra("user_role", 1)
        val activity = Robolectric.buildActivity(BatchStudentProfileActivity::class.java, intent).setup().get()
        waitUntil("the profile") { activity.findViewById<TextView>(ViewIds.tvStudentName).text.toString() == "Sara Student" }
        return activity
    }

    /**
     * Idling the main looper runs the fragment transaction that the click queued; without it
     * findFragmentByTag would not yet see the sheet and the !! would throw.
     */
    private fun sheet(activity: AppCompatActivity, tag: String): View {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }
}
