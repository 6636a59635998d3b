/*
 * Checks SelectOrganisation against the organisations and roles saved in Hawk. The saved lists
 * decide which Prefs values the screen writes and which activity it starts. saved writes both
 * lists in step: one Organisation and one active Roles entry per pair. The parent test also runs
 * SplashActivity to see which screen a relaunch opens, before and after a child is picked in
 * SelectStudentActivity. That test runs against a backend signed in as the parent.
 */
package com.talnenia.connect.ui.organisation

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.Roles
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.ui.splash.SplashActivity
import com.talnenia.parentmodule.R.id as ParentIds
import com.talnenia.parentmodule.ui.dashboard.activity.SelectStudentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Choosing the organisation: the organisations and roles a login saved decide the session's organisation,
 * role and logged-in flag, and the home screen that opens; a parent's session is saved once a child is picked.
 */
@RunWith(RobolectricTestRunner::class)
class SelectOrganisationTest {

    /**
     * Each pair is an organisation id and a role number. For example, "org-1" to 2 gives an
     * Organisation with id "org-1" and name "Org org-1", and an active Roles entry with orgId
     * "org-1" and role 2.
     */
    private fun saved(vararg orgs: Pair<String, Int>) {
        Hawk.put("organisation", ArrayList(orgs.map { Organisation(id = it.first, name = "Org ${it.first}") }))
        Hawk.put("roleslist", ArrayList(orgs.map { Roles(orgId = it.first, role = it.second, active = true) }))
    }

    @Test
    fun choosingAnOrganisationWhereTheUserIsParentOpensTheParentModule() {
        // With two organisations the test has to click one. Position 1 is org-2, where the role is
        // 6.
        saved("org-1" to 2, "org-2" to 6)
        val activity = Robolectric.buildActivity(SelectOrganisation::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvOrganisations)
        // The row may not be bound yet when setup returns, so the test waits for the view holder
        // at position 1 before clicking it.
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // The click must store the chosen organisation's id and role, start the parent start
        // screen and finish this screen.
        assertEquals("org-2", Prefs.getString("my_organization", ""))
        assertEquals(6, Prefs.getInt("user_role", 0))
        assertEquals(SelectOrganisation.PARENT_START, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    /** The screen a launch of the app opens after its splash. */
    private fun relaunch(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // Each check advances the main looper by 200 ms so the splash's delayed work runs. The
        // started intent is captured in next because nextStartedActivity takes it off the shadow's
        // queue.
        waitUntil("the relaunch") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return next!!.component?.className
    }

    @Test
    fun aParentWhoLeavesTheChildPickerIsNotSentToAnEmptyDashboardOnRelaunch() {
        val backend = AppSession.signIn(AppSession.PARENT)
        try {
            Prefs.putBoolean("parent_logged_in", false) // the session as the login screen leaves it, before an organisation is chosen
            saved("org-1" to 6)
            Robolectric.buildActivity(SelectOrganisation::class.java).setup()
            // Setting up SelectOrganisation with only the parent organisation, and no child picked
            // yet, must not make the next launch go to the dashboard.
            assertNotEquals(DASHBOARD, relaunch())

            val pick = Robolectric.buildActivity(SelectStudentActivity::class.java).setup().get()
            val children = pick.findViewById<RecyclerView>(ParentIds.rvStudents)
            // The parent signed in at the start is expected to have exactly one child in the
            // backend's data.
            waitUntil { children.adapter?.itemCount == 1 }
            children.row(0).performClick()
            // Once a child is picked, the relaunch goes to the dashboard.
            assertEquals(DASHBOARD, relaunch())
        } finally {
            // Stopped in finally because this test signs in by itself rather than in a Before
            // method.
            backend.stop()
        }
    }

    private companion object {
        /**
         * The dashboard is compared by class name with the component of the intent the splash
         * starts.
         */
        const val DASHBOARD = "com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity"
    }

    @Test
    fun aSingleOrganisationIsTakenAtOnce() {
        // With one organisation no click is needed. Setup alone must write the role and the
        // logged-in flag and start the student home.
        saved("org-1" to 1)
        val activity = Robolectric.buildActivity(SelectOrganisation::class.java).setup().get()
        assertEquals(1, Prefs.getInt("user_role", 0))
        assertTrue(Prefs.getBoolean("loggedIn", false))
        assertEquals(SelectOrganisation.STUDENT_HOME, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
