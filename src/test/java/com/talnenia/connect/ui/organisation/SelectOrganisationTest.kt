package com.talnenia.connect.ui.organisation

import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.Roles
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.AppSession.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 2 (choose the organisation): the organisations and roles a login saved decide the session's organisation,
 * role and logged-in flag, and the home screen that opens.
 */
@RunWith(RobolectricTestRunner::class)
class SelectOrganisationTest {

    private fun saved(vararg orgs: Pair<String, Int>) {
        Hawk.put("organisation", ArrayList(orgs.map { Organisation(id = it.first, name = "Org ${it.first}") }))
        Hawk.put("roleslist", ArrayList(orgs.map { Roles(orgId = it.first, role = it.second, active = true) }))
    }

    @Test
    fun choosingAnOrganisationWhereTheUserIsParentOpensTheParentModule() {
        saved("org-1" to 2, "org-2" to 6)
        val activity = Robolectric.buildActivity(SelectOrganisation::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvOrganisations)
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertEquals("org-2", Prefs.getString("my_organization", ""))
        assertEquals(6, Prefs.getInt("user_role", 0))
        assertTrue(Prefs.getBoolean("parent_logged_in", false))
        assertEquals(SelectOrganisation.PARENT_START, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSingleOrganisationIsTakenAtOnce() {
        saved("org-1" to 1)
        val activity = Robolectric.buildActivity(SelectOrganisation::class.java).setup().get()
        assertEquals(1, Prefs.getInt("user_role", 0))
        assertTrue(Prefs.getBoolean("loggedIn", false))
        assertEquals(SelectOrganisation.STUDENT_HOME, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
