package com.talnenia.connect.admin.views.batch

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import com.connect.talnenia.R
import com.talnenia.connect.admin.views.batch.activity.BatchAddStudentsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The admin adds students to a batch from the phone's contacts: each picked contact with a ten-digit number (after
 * the country code and separators are dropped) is registered into the batch; a shorter number is skipped.
 * Starts at the screen (see AppSession).
 */
@RunWith(RobolectricTestRunner::class)
class BatchAddStudentsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
    }

    @After
    fun stop() {
        backend.stop()
    }

    @Test
    fun pickedContactsJoinTheBatch() {
        val intent = Intent(RuntimeEnvironment.getApplication(), BatchAddStudentsActivity::class.java)
            .putExtra("batchID", "batch-1").putExtra("course_batch_name", "Class 12 A")
        val activity = Robolectric.buildActivity(BatchAddStudentsActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.mcvAddFromContacts).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult

        // what the contact picker hands back: one number per picked contact
        val picked = Intent()
            .putStringArrayListExtra("stubs.contacts.ids", arrayListOf("1", "2"))
            .putStringArrayListExtra("stubs.contacts.names", arrayListOf("Ravi Kumar", "Tiny Number"))
            .putStringArrayListExtra("stubs.contacts.numbers", arrayListOf("+91 98765-43210", "12345"))
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked)

        waitUntil { backend.store.first("users", "phone", "9876543210") != null }
        val student = backend.store.first("users", "phone", "9876543210")
        assertEquals("Ravi Kumar", student.get("name").asString)
        val members = backend.store.first("batches", "_id", "batch-1").getAsJsonArray("students").map { it.asString }
        assertTrue(student.get("_id").asString in members)
        assertNull(backend.store.first("users", "name", "Tiny Number"))
    }
}
