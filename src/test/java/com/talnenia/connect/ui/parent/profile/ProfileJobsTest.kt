package com.talnenia.connect.ui.parent.profile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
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
import server.Backend
import java.io.ByteArrayInputStream
import java.time.Duration

/**
 * The student's profile (name, organisation, the counts the server keeps) and editing it; the edit
 * is stored on the server and kept in Prefs, a picture picked from the gallery is saved without losing the father's
 * name, and a blank name is refused without a call.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // The state spinner's listener selects its own position again; Robolectric's default spinner calls the
        // listener on every setSelection (a device only on a change), so the device's behaviour is asked for.
        System.setProperty(SPINNER, "true")
    }

    @After
    fun stop() {
        System.clearProperty(SPINNER)
        backend.stop()
    }

    private companion object {
        const val SPINNER = "robolectric.useRealSpinnerSelection"
    }

    /** The snackbar's text; the clock moves on while waiting, as a snackbar of an earlier screen may still be queued. */
    private fun snack(activity: EditProfileActivity): String? {
        repeat(50) {
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.let { return it.text.toString() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return null
    }

    private fun editFromProfile(): EditProfileActivity {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil("the profile") { profile.findViewById<TextView>(ViewIds.studentName).text == "Sara Student" }
        assertEquals("Chirm Academy", profile.findViewById<TextView>(ViewIds.organisationName).text.toString())
        assertEquals("2", profile.findViewById<TextView>(ViewIds.doubts_text).text.toString())
        assertEquals("0", profile.findViewById<TextView>(ViewIds.doubts_answered_text).text.toString())
        profile.findViewById<View>(ViewIds.edit_profile).performClick()
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        // The name is shown from Prefs at once; the form is the server's once the progress is gone.
        waitUntil("the form") { edit.findViewById<View>(ViewIds.progress).visibility == View.GONE }
        assertEquals("Sara Student", edit.findViewById<EditText>(ViewIds.fullNameEditText).text.toString())
        return edit
    }

    @Test
    fun profileIsShownAndTheEditIsSaved() {
        val edit = editFromProfile()
        edit.findViewById<EditText>(ViewIds.fullNameEditText).setText("Sara Singh")
        edit.findViewById<EditText>(ViewIds.cityEditText).setText("Pune")
        edit.findViewById<View>(ViewIds.btSaveChanges).performClick()
        waitUntil("the update") { Prefs.getString("userName", "") == "Sara Singh" }
        assertEquals("Profile Successfully updated", snack(edit))
        val user = backend.store.first("users", "_id", "user-student")
        assertEquals("Sara Singh", user.get("name").asString)
        assertEquals("Pune", user.getAsJsonObject("extras").get("city").asString)
        assertEquals("Pune", Prefs.getString("usercity", ""))
    }

    @Test
    fun aPictureFromTheGalleryKeepsTheFathersName() {
        val edit = editFromProfile()
        edit.findViewById<EditText>(ViewIds.fathersnameEditText).setText("Ravi Singh")
        edit.findViewById<View>(ViewIds.btSaveChanges).performClick()
        assertEquals("Profile Successfully updated", snack(edit))

        // Without the storage permission the app asks for it, then opens the gallery; the picked picture is saved.
        edit.findViewById<View>(ViewIds.editPic).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(edit).lastRequestedPermission
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val gallery = shadowOf(edit).nextStartedActivityForResult
        val picture = Uri.parse("content://media/external/images/7")
        shadowOf(edit.contentResolver).registerInputStream(picture, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picture))
        waitUntil("the picture saved") { snack(edit) == "Image Successfully uploaded" }

        val again = editFromProfile()
        assertEquals("Ravi Singh", again.findViewById<EditText>(ViewIds.fathersnameEditText).text.toString())
    }

    @Test
    fun aBlankNameIsRefused() {
        val edit = editFromProfile()
        edit.findViewById<EditText>(ViewIds.fullNameEditText).setText("")
        edit.findViewById<View>(ViewIds.btSaveChanges).performClick()
        assertEquals("Username should not be blank ", snack(edit))
        assertEquals("Sara Student", backend.store.first("users", "_id", "user-student").get("name").asString)
    }
}
