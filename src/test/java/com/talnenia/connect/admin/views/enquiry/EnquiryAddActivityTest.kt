/*
 * Submits the enquiry form twice against the signed-in Backend. With every field blank, the name
 * must be flagged and nothing stored. With all eleven text fields filled, exactly one enquiry must
 * be stored. The course comes from the spinner's only entry, which the test waits for before
 * touching the form.
 */
package com.talnenia.connect.admin.views.enquiry

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.widget.Spinner
import com.connect.talnenia.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.enquiry.activity.EnquiryAddActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/** The admin records an enquiry for one of the institute's courses. Starts at the screen (see AppSession). */
@RunWith(RobolectricTestRunner::class)
class EnquiryAddActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() {
        backend.stop()
    }

    @Test
    fun blankFieldsAreFlaggedThenAFullEnquiryIsStored() {
        val activity = Robolectric.buildActivity(EnquiryAddActivity::class.java).setup().get()
        // The single course must be loaded first, because the stored enquiry is expected to name
        // it even though no selection is made.
        waitUntil { activity.findViewById<Spinner>(R.id.spCourses).adapter?.count == 1 }

        activity.findViewById<MaterialButton>(R.id.btnAddEnquiry).performClick()
        // Checked right after the click with no wait, so the blank name is caught before any
        // request.
        assertEquals("Enter Name", activity.findViewById<TextInputEditText>(R.id.etStudentName).error.toString())
        assertTrue(backend.store.all("enquiries").isEmpty())

        mapOf(
            R.id.etStudentName to "Ravi", R.id.etStudentPhone to "9123456780", R.id.etStudentEmail to "ravi@example.com",
            R.id.etCity to "Pune", R.id.etState to "MH", R.id.etParentName to "Mohan", R.id.etParentPhone to "9123456781",
            R.id.etClass to "11", R.id.etInstitute to "City School", R.id.etEnquiryDetails to "Wants physics coaching",
            R.id.etComments to "Call back on Monday"
        ).forEach { (id, text) -> activity.findViewById<TextInputEditText>(id).setText(text) }
        activity.findViewById<MaterialButton>(R.id.btnAddEnquiry).performClick()

        waitUntil { activity.isFinishing }
        // single() fails unless exactly one enquiry was stored, so a second stored copy would fail
        // here.
        val stored = backend.store.all("enquiries").single()
        assertEquals("Ravi", stored.getAsJsonObject("details")["name"].asString)
        assertEquals("Physics", stored.getAsJsonObject("details").getAsJsonObject("course")["name"].asString)
        // org is never typed in; it is expected to come from the admin's session.
        assertEquals("org-1", stored["org"].asString)
    }
}
