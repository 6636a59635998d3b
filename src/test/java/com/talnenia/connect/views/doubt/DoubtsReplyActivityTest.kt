package com.talnenia.connect.views.doubt

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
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
import server.Backend
import server.Store
import java.io.File

/**
 * Job 56: the student answers a doubt with a cropped picture: the picture is uploaded (a student may upload) and the
 * answer is stored with its text and the picture's address. An empty answer is not sent.
 */
@RunWith(RobolectricTestRunner::class)
class DoubtsReplyActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    private fun answers() = backend.store.where("solutions") { Store.str(it, "answeredBy") == "user-student" }

    @Test
    fun anAnswerWithAPictureIsStored() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = Intent(app, DoubtsReplyActivity::class.java).putExtra("VENUE_NAME", "doubt-2")
        val screen = Robolectric.buildActivity(DoubtsReplyActivity::class.java, intent).setup().get()
        screen.findViewById<View>(ViewIds.btUpload).performClick()
        assertEquals(0, answers().size)

        screen.findViewById<View>(ViewIds.imgUpload).performClick()
        val crop = shadowOf(screen).nextStartedActivityForResult
        val picture = File(app.cacheDir, "board.jpg")
        picture.outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        lateinit var sheet: FileUploadHelper
        waitUntil("the upload sheet") {
            (screen.supportFragmentManager.findFragmentByTag("Upload") as FileUploadHelper?)?.takeIf { it.view != null }
                ?.let { sheet = it } != null
        }
        sheet.requireView().findViewById<View>(ViewIds.tvButtonUploadFile).performClick()
        waitUntil("the upload") { screen.supportFragmentManager.findFragmentByTag("Upload") == null }

        screen.findViewById<EditText>(ViewIds.et_enter_message).setText("Static friction has to be overcome first")
        screen.findViewById<View>(ViewIds.btUpload).performClick()
        waitUntil("the stored answer") { answers().isNotEmpty() }
        val answer = answers().single()
        assertEquals("doubt-2", Store.str(answer, "doubtId"))
        assertEquals("Static friction has to be overcome first", Store.str(answer, "solution"))
        assertTrue(Store.str(answer, "image").endsWith(".jpg"))
    }
}
