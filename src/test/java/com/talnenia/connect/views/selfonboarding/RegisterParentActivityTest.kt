/*
 * Runs parent self-registration against a fresh backend: choosing a role, filling the form, OTP
 * verification with one resend, fetching the child and the join request. The test moves from
 * screen to screen by building each activity from the intent the one before it started. It finds
 * the bottom sheets by their fragment tags and polls until each has a view. At the end it checks
 * the stored records: the OTP row changed after the resend, and there is exactly one pending
 * request pointing at the child's user id.
 */
package com.talnenia.connect.views.selfonboarding

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.mukesh.OtpView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.views.selfonboarding.fragment.FetchStudentBottomSheetFragment
import com.talnenia.connect.views.selfonboarding.fragment.RegisterStudentOtpFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import java.time.Duration

/**
 * A parent picks the parent role, verifies their phone with the OTP sent (a second one, asked for again), finds
 * their child by the child's phone and sends the institute a request to join; the server keeps the parent and a
 * pending request for that child.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterParentActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        // Uses a plain start with no sign-in, because the flow creates a new user.
        backend = Backend.start()
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun verifiedParentRequestsToJoinForTheirChild() {
        val roles = Robolectric.buildActivity(SelectRoleRegisterActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SelectRoleRegisterActivity::class.java).putExtra("my_organization", "org-1"))
            .setup().get()
        roles.findViewById<View>(ViewIds.mcvParent).performClick()
        roles.findViewById<View>(ViewIds.btnProceed).performClick()
        val open = shadowOf(roles).nextStartedActivity
        assertEquals(RegisterParentActivity::class.java.name, open.component!!.className)

        // Building from the started intent carries the "my_organization" extra over to the form.
        val screen = Robolectric.buildActivity(RegisterParentActivity::class.java, open).setup().get()
        screen.findViewById<EditText>(ViewIds.etName).setText("Priya Parent")
        screen.findViewById<EditText>(ViewIds.etParentPhone).setText("9000000077")
        screen.findViewById<EditText>(ViewIds.etStudentPhone).setText("9000000003")
        screen.findViewById<RadioButton>(ViewIds.rbMother).isChecked = true
        screen.findViewById<View>(ViewIds.btnSendOtp).performClick()
        lateinit var sheet: RegisterStudentOtpFragment
        waitUntil("the OTP sheet") {
            (screen.supportFragmentManager.findFragmentByTag("OTP Fragment") as RegisterStudentOtpFragment?)
                ?.takeIf { it.view != null }?.let { sheet = it } != null
        }
        // no code came: in the countdown's last 15 seconds Resend sends a new one and a new sheet asks for it
        val first = backend.store.first("otps", "key", "9000000077")
        // Moves the paused main looper's clock forward so the OTP countdown's timed callbacks run
        // at once. After 31 seconds the countdown must be far enough along that Resend is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        val resend = sheet.requireView().findViewById<View>(ViewIds.btnResend)
        assertTrue(resend.isEnabled)
        resend.performClick()
        // Keeps the old sheet so that the wait below only accepts a different fragment instance
        // under the same tag.
        val old = sheet
        waitUntil("the new OTP sheet") {
            (screen.supportFragmentManager.findFragmentByTag("OTP Fragment") as RegisterStudentOtpFragment?)
                ?.takeIf { it !== old && it.view != null }?.let { sheet = it } != null
        }
        // The stored OTP for that phone must now be a different record from the one read before
        // the resend.
        assertNotEquals(Store.str(first, "_id"), Store.str(backend.store.first("otps", "key", "9000000077"), "_id"))
        // Only the newest code is typed in, with no submit click. The form then disables the
        // parent-phone field, which is what the wait uses as its sign of success.
        sheet.requireView().findViewById<OtpView>(ViewIds.otp_view)
            .setText(Store.str(backend.store.first("otps", "key", "9000000077"), "code"))
        waitUntil("the verified phone") { !screen.findViewById<EditText>(ViewIds.etParentPhone).isEnabled }

        screen.findViewById<View>(ViewIds.btnGetStarted).performClick()
        lateinit var child: FetchStudentBottomSheetFragment
        // The child's details sheet opens under the "Details" tag after Get Started. It is matched
        // to the student phone typed into the form.
        waitUntil("the child's details") {
            (screen.supportFragmentManager.findFragmentByTag("Details") as FetchStudentBottomSheetFragment?)
                ?.takeIf { it.view != null }?.let { child = it } != null
        }
        assertEquals("Sara Student", child.requireView().findViewById<TextView>(ViewIds.tvName).text.toString())
        child.requireView().findViewById<View>(ViewIds.btnProceed).performClick()
        waitUntil("the request") { backend.store.all("parentRequests").any { Store.str(it, "parentPhone") == "9000000077" } }
        // single fails if the proceed click stored more than one request for this parent phone.
        val request = backend.store.all("parentRequests").single { Store.str(it, "parentPhone") == "9000000077" }
        assertEquals("user-student", Store.str(request, "userId"))
        assertEquals("pending", Store.str(request, "status"))
        // The relation saved with the new parent user must be the string "2", given the radio
        // button checked above.
        assertEquals("2", backend.store.first("users", "phone", "9000000077").getAsJsonObject("extras")["relation"].asString)
    }
}
