/*
 * Marks the seeded student's stored record as registered by e-mail and unverified, then works
 * through the verification prompt and the change sheet that opens from it. Fragments are found by
 * tag and counted as ready only once their view exists. The home is recreated mid-way, so both
 * actions run against the prompt the new activity holds. Results are checked in the server's store
 * and through toasts and field errors.
 */
package com.talnenia.connect.views.homepage

import android.view.View
import android.widget.TextView
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.views.profile.ModifyEmailPhoneBottomSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Backend

/**
 * A student registered by e-mail who has not verified it is asked to on the home; "resend" sends the
 * verification mail again, and "change" takes a new address (a malformed one is refused on the sheet) which the
 * server stores as not yet verified.
 */
@RunWith(RobolectricTestRunner::class)
class EmailVerificationJobsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // Both flags are set on the stored user before any screen loads, so the home sees an
        // unverified e-mail account when it reads the user.
        val student = backend.store.first("users", "_id", "user-student")
        student.addProperty("registeredViaEmail", true)
        student.addProperty("emailVerified", false)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun unverifiedEmailIsResentAndChanged() {
        val screen = Robolectric.buildActivity(HomepageActivity::class.java).setup()
        waitUntil("the verification prompt") { screen.get().supportFragmentManager.findFragmentByTag("Email Verification")?.view != null }
        // Turned while the prompt shows, the home keeps it, with its address.
        val home = screen.recreate().get()
        lateinit var prompt: EmailVerificationAlertDialog
        waitUntil("the verification prompt") {
            (home.supportFragmentManager.findFragmentByTag("Email Verification") as EmailVerificationAlertDialog?)
                ?.takeIf { it.view != null }?.let { prompt = it } != null
        }
        prompt.requireView().findViewById<View>(ViewIds.tvResendEmail).performClick()
        waitUntil("the resent mail") { ShadowToast.getTextOfLatestToast() == "Verification mail sent to student@chirm.example" }
        // Exactly one record in verificationMails means the resend click reached the server once.
        assertEquals(1, backend.store.all("verificationMails").size)

        prompt.requireView().findViewById<View>(ViewIds.tvEmailChange).performClick()
        lateinit var sheet: ModifyEmailPhoneBottomSheet
        waitUntil("the change sheet") {
            (home.supportFragmentManager.findFragmentByTag("email") as ModifyEmailPhoneBottomSheet?)
                ?.takeIf { it.view != null }?.let { sheet = it } != null
        }
        val field = sheet.requireView().findViewById<TextInputEditText>(ViewIds.etField)
        assertEquals("student@chirm.example", field.text.toString())
        // A value with no at sign, which the sheet rejects with an error on the field.
        field.setText("sara.at.example")
        sheet.requireView().findViewById<View>(ViewIds.btnModify).performClick()
        assertEquals("Invalid email format", field.error.toString())

        field.setText("sara@mail.example")
        sheet.requireView().findViewById<View>(ViewIds.btnModify).performClick()
        val student = backend.store.first("users", "_id", "user-student")
        // Polled because the update arrives asynchronously; after it, the new address is stored
        // with the verified flag still false.
        waitUntil("the new address") { student["email"].asString == "sara@mail.example" }
        assertFalse(student["emailVerified"].asBoolean)
        // The success toast is the last sign of the change, and it is awaited rather than read at
        // once.
        waitUntil("the sheet to close") { ShadowToast.showedToast("Email updated") }
    }
}
