/*
 * Each test builds AddAddressActivity, fills fields by view id through fill and presses save. It
 * then checks the addresses held by the dao and whether the screen finished. A full form stores
 * one address and closes the screen; a form left partly empty puts an error on a field, stores
 * nothing and keeps the screen open.
 */
package com.talnenia.marketplace.ui.address

import android.widget.Button
import android.widget.EditText
import com.chirm.connect.R
import com.talnenia.connect.persistance.dao.AddressDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Adding a delivery address: the screen checks its fields and keeps the address in the local database.
 */
@RunWith(RobolectricTestRunner::class)
class AddAddressActivityTest {
    /**
     * Looked up from Koin on first use inside a test, not when the test instance is built.
     */
    private val dao by lazy { StandAloneContext.koin.get(AddressDao::class) }

    private fun fill(activity: AddAddressActivity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

    @Test
    fun savesTheFilledAddressAndCloses() {
        val activity = Robolectric.buildActivity(AddAddressActivity::class.java).setup().get()
        fill(
            activity, R.id.etCustomerContact to "9000000003", R.id.etAddressName to "Sara Student",
            R.id.etAddressLine1 to "12 Hill Road", R.id.etAddressLine2 to "Near Park", R.id.etAddressCity to "Pune",
            R.id.etAddressState to "Maharashtra", R.id.etAddressPin to "411001"
        )
        activity.findViewById<Button>(R.id.btSaveAddress).performClick()

        // single fails unless exactly one address was stored.
        val saved = dao.getAllAddress().single()
        assertEquals("Sara Student", saved.name)
        assertEquals("411001", saved.pin_code)
        assertEquals("9000000003", saved.contact)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anEmptyFieldShowsItsErrorAndSavesNothing() {
        val activity = Robolectric.buildActivity(AddAddressActivity::class.java).setup().get()
        // With the whole form empty, the phone field carries the error.
        activity.findViewById<Button>(R.id.btSaveAddress).performClick()
        assertEquals("Phone number is mandatory", activity.findViewById<EditText>(R.id.etCustomerContact).error)

        fill(activity, R.id.etCustomerContact to "9000000003", R.id.etAddressName to "Sara", R.id.etAddressLine1 to "12")
        activity.findViewById<Button>(R.id.btSaveAddress).performClick()
        assertEquals("Invalid adress", activity.findViewById<EditText>(R.id.etAddressLine2).error)
        assertTrue(dao.getAllAddress().isEmpty())
        assertFalse(activity.isFinishing)
    }
}
