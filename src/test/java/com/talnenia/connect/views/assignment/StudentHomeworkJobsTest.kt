/*
 * Runs the student's homework flow on real screens against a local backend, waiting on each step
 * with waitUntil. The list's ongoing page loads, the detail opens from its row, and a picked file
 * is copied into the cache, uploaded through the sheet and submitted. Destroying the detail starts
 * the cache-clearing service, which is run by hand. The test then logs in as admin to see the new
 * file next to the earlier one. The two fee tests insert or leave out an unpaid fee and check
 * whether the list closes itself.
 */
package com.talnenia.connect.views.assignment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.assignment.evaluateSarasMotionWorksheet
import com.talnenia.connect.row
import com.talnenia.connect.utils.DeleteCacheFilesService
import com.talnenia.connect.utils.FileUploadHelper
import com.talnenia.connect.views.assignment.activity.AssignmentDetailActivity
import com.talnenia.connect.views.assignment.activity.AssignmentListActivity
import com.talnenia.connect.views.assignment.fragment.AssignmentOngoingFragment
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
import java.io.File

/**
 * The student opens "Homework", sees the batch's
 * ongoing homework, opens it, picks a file, uploads it and submits; the file joins the one handed in before on the
 * admin's evaluation of the submission, and leaving the screen clears the copies made for upload. An overdue fee sends
 * the student back from the list.
 */
@RunWith(RobolectricTestRunner::class)
class StudentHomeworkJobsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        // Each test starts with a student session and the backend's seeded homework.
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Measures with spec 0 (UNSPECIFIED) and lays out into a 1000×2000 box, so the RecyclerView
     * attaches row views that childCount and getChildAt can see. It returns whether any row was
     * made.
     */
    private fun laidOut(list: RecyclerView): Boolean {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return list.childCount > 0
    }

    @Test
    fun ongoingHomeworkIsOpenedAndAFileSubmitted() {
        val app = RuntimeEnvironment.getApplication()
        // Granted up front, so picking and copying the file does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val list = Robolectric.buildActivity(AssignmentListActivity::class.java).setup().visible().get()
        lateinit var rows: RecyclerView
        // The ongoing fragment and its list appear only after the pager and the request finish, so
        // each lookup is null-safe and the wait repeats.
        waitUntil("the ongoing homework") {
            val page = list.supportFragmentManager.fragments.filterIsInstance<AssignmentOngoingFragment>().firstOrNull()
            page?.view?.findViewById<RecyclerView>(ViewIds.rvAssignmentOngoing)?.let { rows = it; laidOut(it) } == true
        }
        // Only the seeded "Motion worksheet" is ongoing.
        assertEquals(1, rows.childCount)
        assertEquals("Motion worksheet", rows.getChildAt(0).findViewById<TextView>(ViewIds.tvAssignmentTitle).text.toString())

        rows.getChildAt(0).findViewById<View>(ViewIds.btnAssignmentView).performClick()
        // The view button started the detail screen; its intent carries what the detail needs.
        val open = shadowOf(list).nextStartedActivity
        val detail = Robolectric.buildActivity(AssignmentDetailActivity::class.java, open).setup().visible()
        val screen = detail.get()
        assertEquals("Motion worksheet", screen.findViewById<TextView>(ViewIds.tvAssignTitle).text.toString())
        val upload = screen.findViewById<View>(ViewIds.btnAssignmentUpload)
        // The upload button appears only once the detail has loaded from the server.
        waitUntil("the upload button") { upload.visibility == View.VISIBLE }

        upload.performClick()
        // The picker was started for a result; answering it with a file Uri imitates the student's
        // choice.
        val picker = shadowOf(screen).nextStartedActivityForResult
        // A real file in filesDir, so the screen has bytes to copy.
        val answer = File(app.filesDir, "motion-answers.pdf").apply { writeText("my answers") }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(answer)))
        lateinit var sheet: FileUploadHelper
        // The sheet is added with tag "Upload"; the wait lasts until its view exists, so its
        // button can be clicked.
        waitUntil("the upload sheet") {
            (screen.supportFragmentManager.findFragmentByTag("Upload") as FileUploadHelper?)?.takeIf { it.view != null }
                ?.let { sheet = it } != null
        }
        // The picked file was copied under cacheDir/uploadFiles; the service later removes it from
        // there.
        assertTrue(File(screen.cacheDir, "uploadFiles/motion-answers.pdf").exists())
        sheet.requireView().findViewById<View>(ViewIds.tvButtonUploadFile).performClick()
        val submit = screen.findViewById<View>(ViewIds.btnAssignmentSubmit)
        // The uploaded file is queued in the to-be-uploaded list before submitting.
        waitUntil("the queued file") { screen.findViewById<RecyclerView>(ViewIds.rvAssignmentToBeUploaded).adapter?.itemCount == 1 }

        submit.performClick()
        // The submit button is hidden once the submission succeeds.
        waitUntil("the submission") { submit.visibility == View.GONE }
        val uploaded = screen.findViewById<RecyclerView>(ViewIds.rvAssignmentUploaded)
        // Two files in all: the one handed in before and the new one, which comes second.
        waitUntil("the submitted files") { laidOut(uploaded) && uploaded.childCount == 2 }
        assertEquals("motion-answers.pdf", uploaded.getChildAt(1).findViewById<TextView>(ViewIds.tvSubmissionName).text.toString())

        // Tearing the detail down is what starts the cache-clearing service.
        detail.pause().stop().destroy()
        val clearing = shadowOf(app).nextStartedService
        assertEquals(DeleteCacheFilesService::class.java.name, clearing.component!!.className)
        // Robolectric records started services without running them, so the service is built and
        // given one start command here.
        Robolectric.buildService(DeleteCacheFilesService::class.java, clearing).create().startCommand(0, 1)
        waitUntil("the cache clearing") { !File(screen.cacheDir, "uploadFiles/motion-answers.pdf").exists() }

        // Switches to the admin session; the helper then opens the admin's evaluation of the
        // student's submission.
        AppSession.logIn("9000000001", "admin123", AppSession.ADMIN)
        val files = evaluateSarasMotionWorksheet().findViewById<RecyclerView>(ViewIds.rvAssignmentAttachment)
        // The admin sees both files, with the new upload at position 1.
        waitUntil("the admin's view of the files") { files.adapter?.itemCount == 2 }
        assertEquals("motion-answers.pdf", files.row(1).findViewById<TextView>(ViewIds.tvAttachmentName).text.toString())
    }

    @Test
    fun anOverdueFeeSendsTheStudentBack() {
        // An unpaid fee (status false) that the student pays, for this student and organisation.
        val fee = JsonObject()
        fee.addProperty("studentId", "user-student")
        fee.addProperty("orgId", "org-1")
        fee.addProperty("amount", 1200.0)
        fee.addProperty("description", "Lab fee")
        fee.addProperty("paymentDate", "2026-12-01T00:00:00.000Z")
        fee.addProperty("reminderDate", "2026-11-25T00:00:00.000Z")
        fee.addProperty("status", false)
        fee.addProperty("isStudentPayable", true)
        backend.store.insert("studentFees", fee)

        val list = Robolectric.buildActivity(AssignmentListActivity::class.java).setup().get()
        // Finishing is how the list sends the student back.
        waitUntil("the fee check") { list.isFinishing }
    }

    @Test
    fun withNoFeeOverdueTheListStays() {
        val list = Robolectric.buildActivity(AssignmentListActivity::class.java).setup().visible().get()
        // The ongoing fragment appearing shows the list loaded; with no fee inserted, it must
        // still be open.
        waitUntil("the ongoing homework") {
            list.supportFragmentManager.fragments.filterIsInstance<AssignmentOngoingFragment>().isNotEmpty()
        }
        assertFalse(list.isFinishing)
    }
}
