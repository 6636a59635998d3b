/*
 * Tests the state picker bottom sheet, shown in a bare AppCompatActivity while signed in as the
 * student. A save with nothing picked must be refused with a toast. After a spinner pick, the same
 * button saves the state into the student's users row under extras.state. The sheet must then
 * remove itself. Teardown stops the backend.
 */
package com.talnenia.connect.ui

import com.talnenia.connect.AppSession
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/**
 * The home screen's state picker (shown while the profile has no state): saving without a pick is refused, a
 * picked state is saved to the student's profile and the sheet closes.
 */
@RunWith(RobolectricTestRunner::class)
class StateSelectionBottomSheetFragmentTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun pickedStateIsSavedToTheProfile() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = StateSelectionBottomSheetFragment.newInstance()
        sheet.show(host.supportFragmentManager, "state")
        // show() commits asynchronously, so the view exists only after the fragment transaction
        // runs.
        waitUntil { sheet.view != null }
        val save = sheet.requireView().findViewById<Button>(ViewIds.btSaveState)

        // The spinner has no pick yet, so saving is refused.
        save.performClick()
        assertEquals("Please select your state", ShadowToast.getTextOfLatestToast())

        // The test expects the entry at index 6 to be saved as "Delhi".
        sheet.requireView().findViewById<Spinner>(ViewIds.spState).setSelection(6)
        save.performClick()
        // The sheet detaches once the save is done, so the store is read only after that.
        waitUntil { !sheet.isAdded }
        val student = backend.store.first("users", "_id", "user-student")
        assertEquals("Delhi", Store.str(student.getAsJsonObject("extras"), "state"))
    }
}
