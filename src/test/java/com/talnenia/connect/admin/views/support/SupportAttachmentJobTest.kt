/*
 * Checks that removing an attachment from a support issue keeps it out of the upload. attach
 * writes a small file to the cache, taps Attach, answers the document picker the activity started
 * with that file's Uri, and idles the looper so the attachment list updates. The test attaches two
 * files, taps the first row to remove it, fills in the issue and sends, then reads the single
 * stored supportIssues record.
 */
package com.talnenia.connect.admin.views.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.support.activity.SupportActivity
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import java.io.File

/** A support issue's attachments: two screenshots are attached, one is removed again, and only the other is uploaded. */
@RunWith(RobolectricTestRunner::class)
class SupportAttachmentJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
        // Granted before any activity opens, so the screen finds the storage permission already
        // held when attaching.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stop() = backend.stop()

    private fun attach(activity: SupportActivity, name: String) {
        // Each call writes its own file, so the two attachments come from distinct Uris.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText("screenshot") }
        activity.findViewById<MaterialButton>(ViewIds.btnAttach).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Attach must start a document-open picker for a result; the same intent is passed back to
        // receiveResult so the result is matched to that request.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aRemovedAttachmentIsNotUploaded() {
        val activity = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        // Four concerns must have loaded before any selection is made.
        waitUntil("the concern list") { activity.findViewById<Spinner>(ViewIds.spConcern).adapter?.count == 4 }
        attach(activity, "image-fees-screen.png")
        attach(activity, "image-login-screen.png")
        val attachments = activity.findViewById<RecyclerView>(ViewIds.rvAttachments)
        assertEquals(2, attachments.adapter?.itemCount)
        // Tapping the first row, the fees screenshot, removes it, leaving only the login
        // screenshot.
        attachments.row(0).performClick()
        assertEquals(1, attachments.adapter?.itemCount)

        activity.findViewById<Spinner>(ViewIds.spConcern).setSelection(1)
        activity.findViewById<Spinner>(ViewIds.spIssue).setSelection(1)
        activity.findViewById<EditText>(ViewIds.etIssue).setText("The login screen freezes")
        waitUntil("the selections") { true }
        activity.findViewById<MaterialButton>(ViewIds.btnSend).performClick()

        waitUntil("the issue") { backend.store.all("supportIssues").isNotEmpty() }
        val uploaded = backend.store.all("supportIssues").single().getAsJsonArray("attachments")
        assertEquals(1, uploaded.size())
        // Only the start of the stored name is compared, so the check holds whatever follows
        // image-login-screen.
        assertEquals(true, uploaded[0].asString.startsWith("image-login-screen"))
    }
}
