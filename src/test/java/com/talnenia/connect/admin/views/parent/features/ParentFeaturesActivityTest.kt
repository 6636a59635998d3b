/*
 * Opens the parent features screen, waits for the fees-payment switch to show the stored right as
 * on, turns it off and saves. It then polls the parent_rights row for org-1 until feesPayment
 * reads false. After the save, announcements must still read true and orgId must still be org-1.
 */
package com.talnenia.connect.admin.views.parent.features

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.talnenia.connect.admin.views.parent.features.activity.ParentFeaturesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend
import server.Store

/**
 * Switching parent-facing features: the admin's screen shows the institute's stored rights, and a switch
 * turned off and saved is stored off. Starts at the screen with the admin session a login leaves (AppSession).
 */
@RunWith(RobolectricTestRunner::class)
class ParentFeaturesActivityTest {
    /**
     * Assigned by signIn before each test and stopped after it.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun showsStoredRightsAndSavesASwitchedOffFeature() {
        val activity = Robolectric.buildActivity(ParentFeaturesActivity::class.java).setup().get()
        val fees = activity.findViewById<SwitchMaterial>(com.connect.talnenia.R.id.switchFeesPayment)
        // The switch turns on only once the stored rights have loaded, so the test waits before
        // reading it.
        waitUntil { fees.isChecked }
        assertTrue(fees.isChecked)

        fees.isChecked = false
        activity.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnSaveChanges).performClick()
        // The row is fetched once, right after the click, and the poll below reads feesPayment
        // from this same object.
        val rights = backend.store.first("parent_rights", "orgId", "org-1")
        waitUntil { rights.get("feesPayment").asBoolean.not() }
        assertEquals(false, rights.get("feesPayment").asBoolean)
        assertEquals(true, rights.get("announcements").asBoolean)
        assertEquals("org-1", Store.str(rights, "orgId"))
    }
}
