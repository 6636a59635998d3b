/*
 * Drives AskDoubtActivity through its pick dialogs against a backend signed in as the student. The
 * subject list is put in Hawk before each test. The chapter picker is used only once its view has
 * a click listener, that is, after the chosen subject's chapters are in. The first test checks
 * that an empty description is refused and that a complete doubt is stored under the picked
 * subject and chapter. It then checks that the doubt shows as just posted in the subject's list
 * and dated today in the admin's list. The second test checks that changing the subject drops the
 * chapter picked for the earlier one.
 */
package com.talnenia.connect.ui.parent.doubts

import com.talnenia.connect.AppSession
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.admin.views.doubts.AdminDoubtsActivity
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.SubjectDoubtFragment
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtActivity
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The student picks a subject and a chapter (loaded from the backend) and asks a doubt; a doubt without a
 * description is refused on the screen and nothing is sent.
 */
@RunWith(RobolectricTestRunner::class)
class AskDoubtActivityTest {
    /**
     * Set in start and stopped in stop. Both the student and the admin log in against this one
     * backend.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // The subject picker's choices come from Hawk, not from the backend.
        Hawk.put("subject_list", listOf(Subjects().apply { id = "subject-1"; name = "Mechanics" }))
    }

    @After
    fun stop() = backend.stop()

    /**
     * Opens the picker behind the given view, clicks the chosen row of the AlertDialog's list and
     * confirms with the positive button. It then idles the main looper so the choice's effects run
     * before the next step.
     */
    private fun choose(activity: AskDoubtActivity, id: Int, row: Int = 0) {
        activity.findViewById<View>(id).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        // The row's view is built through the list's adapter because performItemClick needs one.
        // The position and the id are both the row index.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun askedDoubtIsStoredUnderSubjectAndChapter() {
        // Counted first, so the checks below compare against the seeded doubts only.
        val seeded = backend.store.all("doubts").size
        val activity = Robolectric.buildActivity(AskDoubtActivity::class.java).setup().get()
        choose(activity, ViewIds.select_subject)
        // The chapter view gets a click listener only once the chapters for the subject have
        // loaded.
        waitUntil { activity.findViewById<View>(ViewIds.select_chapter).hasOnClickListeners() }
        choose(activity, ViewIds.select_chapter)
        activity.findViewById<EditText>(ViewIds.title_editText).setText("Pulleys")
        activity.findViewById<View>(ViewIds.submit_doubt_ripple).performClick()
        // The empty description is refused through the field's error, and the store count stays
        // the same.
        assertEquals("Description cannot be empty", activity.findViewById<EditText>(ViewIds.desc_edit_text).error.toString())
        assertEquals(seeded, backend.store.all("doubts").size)

        activity.findViewById<EditText>(ViewIds.desc_edit_text).setText("How does a pulley change the force?")
        activity.findViewById<View>(ViewIds.submit_doubt_ripple).performClick()
        // The activity finishes once the doubt is sent.
        waitUntil { activity.isFinishing }
        // The newest doubt is the last in the store. It holds the ids of the subject and the
        // chapter, not their names, and the asker's user id.
        val doubt = backend.store.all("doubts").last()
        assertEquals("chapter-1", doubt.get("chapter").asString)
        assertEquals("subject-1", doubt.get("subject").asString)
        assertEquals("user-student", doubt.get("askedBy").asString)

        // Posted now: the subject's list says so, and the admin's list dates it today.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val subject = SubjectDoubtFragment().apply { arguments = Bundle().apply { putString("subjectId", "subject-1") } }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, subject).commitNow()
        val doubts = subject.requireView().findViewById<RecyclerView>(ViewIds.doubts_recycler)
        // subject-1 is expected to have three doubts, the new one included.
        waitUntil("the new doubt") { doubts.adapter?.itemCount == 3 }
        // The new doubt is found by its description, without relying on row order. single fails if
        // it is missing or listed twice.
        val mine = (0 until 3).map { doubts.row(it) }.single { it.findViewById<TextView>(ViewIds.doubt_desc).text.toString() == "How does a pulley change the force?" }
        assertEquals("Just Now", mine.findViewById<TextView>(ViewIds.timestamp).text.toString())
        // Logs in as the admin on the same backend to see the doubt from the admin's side.
        AppSession.logIn("9000000001", "admin123", AppSession.ADMIN)
        val admin = Robolectric.buildActivity(AdminDoubtsActivity::class.java).setup().get()
        val listed = admin.findViewById<RecyclerView>(ViewIds.rvAdminDoubts)
        // The pattern gives the day, the English short month name and the year, followed by a
        // comma and a space. Only today's date matches, and the time after it is ignored.
        val today = SimpleDateFormat("dd MMM yyyy, ", Locale.ENGLISH).format(Date())
        waitUntil("the doubt dated today") {
            (0 until (listed.adapter?.itemCount ?: 0)).map { listed.row(it).findViewById<TextView>(ViewIds.tvDoubtAskedBy).text.toString() }
                .any { it.contains(" · $today") }
        }
    }

    @Test
    fun anotherSubjectNeedsItsOwnChapter() {
        // Two subjects, so the later pick can switch from Mechanics to Optics.
        Hawk.put("subject_list", listOf(Subjects().apply { id = "subject-1"; name = "Mechanics" }, Subjects().apply { id = "subject-2"; name = "Optics" }))
        val seeded = backend.store.all("doubts").size
        val activity = Robolectric.buildActivity(AskDoubtActivity::class.java).setup().get()
        choose(activity, ViewIds.select_subject)
        waitUntil { activity.findViewById<View>(ViewIds.select_chapter).hasOnClickListeners() }
        choose(activity, ViewIds.select_chapter)
        // Row 1 is Optics. The chapter chosen before belongs to Mechanics.
        choose(activity, ViewIds.select_subject, 1)
        activity.findViewById<EditText>(ViewIds.title_editText).setText("Mirrors")
        activity.findViewById<EditText>(ViewIds.desc_edit_text).setText("Why is a mirror image reversed?")
        activity.findViewById<View>(ViewIds.submit_doubt_ripple).performClick()
        // The send is refused with a toast, and no doubt is stored.
        assertEquals("Please select subject and its chapter", ShadowToast.getTextOfLatestToast())
        assertEquals(seeded, backend.store.all("doubts").size)
    }
}
