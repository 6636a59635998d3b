/*
 * Shows the upload sheet on a bare host activity, as the admin's answer screen opens it, and
 * presses its upload button. The file is an in-memory PDF part. The toast is used as the signal
 * that the request finished, and the backend's "uploads" store is then checked for the file's
 * name. Finally the sheet must have dismissed itself.
 */
package com.talnenia.connect.utils

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend

/**
 * The upload sheet as the admin's answer-a-doubt screen opens it (a picked file, type "uploaded"): "Upload"
 * sends the file, the server keeps it, and the sheet reports and closes.
 */
@RunWith(RobolectricTestRunner::class)
class FileUploadHelperTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        // Starts the backend with an admin session already stored, so the upload goes out under
        // that session.
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun thePickedFileIsUploaded() {
        // A plain AppCompatActivity is enough here; it only supplies the fragment manager that
        // shows the sheet.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The form field is "file" and the body starts with a PDF header, so the server receives a
        // named PDF part.
        val part = MultipartBody.Part.createFormData("file", "notes.pdf",
            RequestBody.create(MediaType.parse("application/pdf"), "%PDF-1.4 notes".toByteArray()))
        val sheet = FileUploadHelper.newInstance(UploadBody(part, "notes.pdf", FileUploadHelper.FILE_TYPE_DOCUMENT),
            FileUploadHelper.DIALOG_TYPE_FILE_UPLOADED)
        sheet.show(host.supportFragmentManager, "upload")
        // Idling the looper commits the show, so the sheet's view exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // With the "uploaded" dialog type the sheet shows its upload block.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(ViewIds.ll_uploadFile).visibility)
        sheet.requireView().findViewById<View>(ViewIds.tvButtonUploadFile).performClick()
        // The toast appears only when the request ends, so its presence marks that the upload is
        // done.
        waitUntil("the upload") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("File upload successful", ShadowToast.getTextOfLatestToast())
        // The newest stored upload is checked, so any earlier seeded entries do not matter.
        assertEquals("notes.pdf", backend.store.all("uploads").last().get("name").asString)
        // The sheet is no longer attached, so it closed itself after reporting.
        assertEquals(false, sheet.isAdded)
    }
}
