package com.talnenia.connect.ui.login

import com.talnenia.connect.AppSession.waitUntil
import android.view.View
import android.widget.EditText
import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.Roles
import com.talnenia.connect.ui.organisation.SelectOrganisation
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

/** Job 2: logging in with phone or e-mail and password saves the session and goes on to SelectOrganisation. */
@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    @After
    fun stop() = backend.stop()

    private fun login(user: String, password: String): AuthActivity {
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.userName).setText(user)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<View>(R.id.btnLogin).performClick()
        return activity
    }

    @Test
    fun eachSeededRoleLogsInByPhoneOrEmail() {
        for ((user, password, role) in listOf(
            Triple("9000000003", "student123", 1), Triple("admin@chirm.example", "admin123", 2),
            Triple("9000000002", "faculty123", 3), Triple("parent@chirm.example", "parent123", 6)
        )) {
            Prefs.clear()
            val activity = login(user, password)
            val next = shadowOf(activity)
            waitUntil { next.nextStartedActivity?.also { assertEquals(SelectOrganisation::class.java.name, it.component?.className) } != null }
            assertTrue(Prefs.getString("token", "").isNotBlank())
            assertTrue(Prefs.getString("user_id", "").startsWith("user-"))
            val roles: ArrayList<Roles> = Hawk.get("roleslist")
            assertEquals(role, roles.single().role)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val activity = login("9000000003", "wrong-pass")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid credentials" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnLogin).visibility)
        assertEquals("", Prefs.getString("token", ""))
    }
}
