/*
 * Runs the forgot-password flow signed out, against a fresh backend for each test. sendToPhone
 * opens the screen, takes the phone route and requests an OTP. The first test reads the sent code
 * from the backend store and enters it into the OTP sheet, then follows the started
 * ChangePasswordActivity intent through to a new password. A login with that password proves the
 * change. The second test expects the server's "Not Registered" message as a toast.
 */
package com.talnenia.connect.ui.login

import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.chirm.connect.R
import com.mukesh.OtpView
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.profile.ChangePasswordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/** Forgot password by phone OTP; the code the backend sent (read from its store) opens the password reset,
 * where the new password is set. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Returns as soon as send is clicked; callers wait for the outcome themselves.
     */
    private fun sendToPhone(phone: String): ForgotPasswordActivity {
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        // The mcvPhone card is clicked before the phone number is typed.
        activity.findViewById<View>(R.id.mcvPhone).performClick()
        activity.findViewById<EditText>(R.id.etPhone).setText(phone)
        activity.findViewById<View>(R.id.btnSend).performClick()
        return activity
    }

    @Test
    fun otpSentToPhoneAndVerifiedOpensTheReset() {
        val activity = sendToPhone("9000000003")
        // The sheet is looked up by tag on every poll, because it appears only after the backend
        // answers the send.
        var sheet: ForgotPasswordOtpFragment? = null
        waitUntil {
            sheet = activity.supportFragmentManager.findFragmentByTag("OTP Bottom Sheet") as ForgotPasswordOtpFragment?
            sheet?.view != null
        }
        val code = Store.str(backend.store.first("otps", "key", "9000000003"), "code")
        // Entering the full code into the OtpView is the only step before the reset screen is
        // awaited; no button is pressed.
        sheet!!.requireView().findViewById<OtpView>(R.id.otp_view).setText(code)

        val next = shadowOf(activity)
        var reset: Intent? = null
        // nextStartedActivity consumes each intent, so the intent is captured when it appears.
        waitUntil { next.nextStartedActivity?.also { reset = it } != null }
        assertEquals(ChangePasswordActivity::class.java.name, reset!!.component?.className)
        // The reset_password flag is what the reset screen is opened with.
        assertTrue(reset!!.getBooleanExtra("reset_password", false))

        // The reset screen it opens sets the new password with the verified token, then returns to the login.
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, reset).setup().get()
        change.findViewById<EditText>(R.id.etNewPassword).setText("fresh-pass")
        change.findViewById<EditText>(R.id.etReNewPassword).setText("fresh-pass")
        change.findViewById<View>(R.id.btnChange).performClick()
        // The reset is done once the login screen is started again.
        waitUntil { shadowOf(change).nextStartedActivity?.component?.className == AuthActivity::class.java.name }
        // blockingGet throws if the login fails, so this call is the check that the new password
        // works.
        ApiUtils.getUserService().loginUser("loginviaphoneno", hashMapOf("phone" to "9000000003", "password" to "fresh-pass"))
            .blockingGet()
    }

    @Test
    fun unknownPhoneShowsTheServersError() {
        sendToPhone("9111111111")
        // An unregistered phone surfaces the server's message as a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Not Registered" }
    }
}
