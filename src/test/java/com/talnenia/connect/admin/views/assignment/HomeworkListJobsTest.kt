/*
 * Checks an admin's homework screens against the seeded batch-1 and assignment-1. It covers the
 * batch's ongoing list before and after the activity is recreated, a submission row leading to its
 * evaluation and a file download, and the report download from the details screen. Views are
 * looked up through lambdas, because recreate replaces the activity, and rows come from firstRow,
 * which creates and binds a holder by hand since the lists are never laid out. Downloads are read
 * from the shadow DownloadManager, and their URLs are fetched to check the content.
 */
package com.talnenia.connect.admin.views.assignment

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.admin.views.assignment.activity.AssignmentActivity
import com.talnenia.connect.admin.views.assignment.activity.AssignmentDetailsActivity
import com.talnenia.connect.admin.views.assignment.activity.AssignmentEvaluateActivity
import com.talnenia.connect.admin.views.assignment.activity.AssignmentSubmissionActivity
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
import org.robolectric.android.controller.ActivityController
import server.Backend

/** A batch's homework: the ongoing list, one homework's submissions opening the evaluation, a submitted file downloaded, and its report. Starts at the screens (see AppSession). */
@RunWith(RobolectricTestRunner::class)
class HomeworkListJobsTest {
    private lateinit var backend: Backend
    /**
     * A getter, so each use returns the running test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /** The screens subscribed to delete confirmations, closed after each test as leaving them would. */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() {
        // Closed before the backend stops, so no screen stays subscribed into the next test.
        opened.forEach { it.close() }
        backend.stop()
    }

    @Test
    fun batchHomeworkIsListedAsOngoing() {
        // The extras the screen is opened with: the batch id batch-1 and batch_flag set to true.
        val intent = Intent(app, AssignmentActivity::class.java).putExtra("batchID", "batch-1").putExtra("batch_flag", true)
        val screen = Robolectric.buildActivity(AssignmentActivity::class.java, intent).setup()
        var activity = screen.get()
        // A lambda, so each call looks the list up in whichever activity is current; this matters
        // after recreate replaces it.
        val list = { activity.findViewById<RecyclerView>(R.id.rvAssignmentsList) }
        waitUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Motion worksheet", firstRow(list()).findViewById<TextView>(R.id.tvAssignmentTitle).text.toString())
        // Turned, the screen brings its pages back and lists the homework again.
        activity = screen.recreate().get()
        waitUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Motion worksheet", firstRow(list()).findViewById<TextView>(R.id.tvAssignmentTitle).text.toString())
    }

    @Test
    fun submissionRowOpensItsEvaluation() {
        val intent = Intent(app, AssignmentSubmissionActivity::class.java).putExtra("assignmnetid", "assignment-1")
        val activity = Robolectric.buildActivity(AssignmentSubmissionActivity::class.java, intent).setup().also { opened += it }.get()
        val list = { activity.findViewById<RecyclerView>(R.id.rvAssignmentDetail) }
        waitUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        val row = firstRow(list())
        assertEquals("Sara Student", row.findViewById<TextView>(R.id.tvSubmissionStudent).text.toString())
        row.performClick()
        // The started intent must target the evaluation screen and carry the submission id
        // submission-1.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AssignmentEvaluateActivity::class.java.name, next.component!!.className)
        assertEquals("submission-1", next.getStringExtra("submission_id"))

        // The admin downloads Sara's answers: asked for storage, the system grants only what the manifest declares.
        val evaluation = Robolectric.buildActivity(AssignmentEvaluateActivity::class.java, next).setup().also { opened += it }.get()
        val files = evaluation.findViewById<RecyclerView>(R.id.rvAssignmentAttachment)
        waitUntil("the submitted files") { files.adapter?.itemCount == 1 }
        files.row(0).performClick()
        // For the request the click made, each permission the manifest requests is granted and
        // every other one is denied, as the system would.
        val asked = shadowOf(evaluation).lastRequestedPermission
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        evaluation.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            asked.requestedPermissions.map { if (it in declared) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Request ids 0 to 2 are probed, and single() demands that exactly one of them exists.
        val download = shadowOf((0L..2L).mapNotNull { downloads.getRequest(it) }.single())
        assertEquals("answers.pdf", download.title.toString())
        // The file behind the download URL is fetched and must begin with a PDF header.
        assertTrue(java.net.URL(download.uri.toString()).readText().startsWith("%PDF-1.4"))
    }

    @Test
    fun homeworkReportIsDownloaded() {
        val intent = Intent(app, AssignmentDetailsActivity::class.java).putExtra("assignmnetid", "assignment-1")
        val activity = Robolectric.buildActivity(AssignmentDetailsActivity::class.java, intent).setup().also { opened += it }.get()
        activity.findViewById<android.view.View>(R.id.btDownloadReport).performClick()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The report request follows a server call, so the request count is polled.
        waitUntil { downloads.requestCount > 0 }
        val url = shadowOf((0L..2L).mapNotNull { downloads.getRequest(it) }.first()).uri.toString()
        val report = java.net.URL(url).readText()
        // The report's second line must start with the student's name followed by a comma; the
        // whole report is the failure message.
        assert(report.lines()[1].startsWith("Sara Student,")) { report }
    }

    /**
     * Creates a holder of the first item's view type and binds position 0, which yields a row
     * without any layout pass.
     */
    private fun firstRow(list: RecyclerView): android.view.View {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }.itemView
    }
}
