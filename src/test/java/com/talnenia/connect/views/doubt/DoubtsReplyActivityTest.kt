/*
 * Drives the reply screen for one doubt under Robolectric with a student session. It first sends
 * with nothing entered and expects a refusal toast. It then answers the crop request with a JPEG
 * written on the spot, confirms the upload sheet, and sends a text answer. The reply list must
 * grow from the faculty's one row to two, and the student's row must carry both the text and the
 * picture.
 */
package com.talnenia.connect.views.doubt

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.utils.FileUploadHelper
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
import java.io.File

/**
 * The student answers a doubt with a cropped picture: the picture is uploaded (a student may upload) and the
 * answer is listed on the reply screen with its text and the picture. An empty answer is not sent.
 */
@RunWith(RobolectricTestRunner::class)
class DoubtsReplyActivityTest {
    /**
     * Set by each sign-in in start and stopped after each test, so no test reuses another's server
     * state.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun anAnswerWithAPictureIsStored() {
        val app = RuntimeEnvironment.getApplication()
        // Granting both storage permissions on the shadow application means any permission check
        // passes without showing a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The "VENUE_NAME" extra selects doubt-2, which the test expects to hold exactly one
        // reply.
        val intent = Intent(app, DoubtsReplyActivity::class.java).putExtra("VENUE_NAME", "doubt-2")
        val screen = Robolectric.buildActivity(DoubtsReplyActivity::class.java, intent).setup().get()
        val replies = screen.findViewById<RecyclerView>(ViewIds.rvReplyDoubts)
        // Waiting for the one existing reply before tapping anything means the later count of 2
        // can only come from the new answer.
        waitUntil("the faculty's reply") { replies.adapter?.itemCount == 1 }
        screen.findViewById<View>(ViewIds.btUpload).performClick()
        assertEquals("Please give valid input", ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(ViewIds.imgUpload).performClick()
        val crop = shadowOf(screen).nextStartedActivityForResult
        val picture = File(app.cacheDir, "board.jpg")
        // A 200 by 200 bitmap compressed to JPEG at quality 90 puts a real file in the cache
        // directory for the returned Uri to point at.
        picture.outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        lateinit var sheet: FileUploadHelper
        waitUntil("the upload sheet") {
            (screen.supportFragmentManager.findFragmentByTag("Upload") as FileUploadHelper?)?.takeIf { it.view != null }
                ?.let { sheet = it } != null
        }
        sheet.requireView().findViewById<View>(ViewIds.tvButtonUploadFile).performClick()
        // The test treats the sheet leaving the fragment manager under tag "Upload" as the end of
        // the upload.
        waitUntil("the upload") { screen.supportFragmentManager.findFragmentByTag("Upload") == null }

        screen.findViewById<EditText>(ViewIds.et_enter_message).setText("Static friction has to be overcome first")
        screen.findViewById<View>(ViewIds.btUpload).performClick()
        waitUntil("the answer listed") { replies.adapter?.itemCount == 2 }
        // single fails unless exactly one of the two rows bears the student's name, so the
        // faculty's reply cannot be mistaken for the answer.
        val answer = (0..1).map { replies.row(it) }.single { it.findViewById<TextView>(ViewIds.tvReplyName).text == "Sara Student" }
        assertEquals("Static friction has to be overcome first", answer.findViewById<TextView>(ViewIds.tvReplyText).text.toString())
        answer.findViewById<View>(ViewIds.imgReply).performClick()
        // The !! fails the test if the started activity carries no "imgurl" extra.
        assertTrue(shadowOf(screen).nextStartedActivity.getStringExtra("imgurl")!!.endsWith(".jpg"))
    }
}
