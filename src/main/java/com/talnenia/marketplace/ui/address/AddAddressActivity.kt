/*
 * Collects an address from seven text fields, checks that none is empty, stores it through the
 * injected AddressDao and closes the screen. The back arrow and save button are wired once in
 * onCreate by setViews. Only a save that passes every check reaches insertAddress and finish, so a
 * failed check leaves the screen open with one field marked.
 */
package com.talnenia.marketplace.ui.address

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.talnenia.connect.persistance.Address
import com.talnenia.connect.persistance.dao.AddressDao
import com.talnenia.marketplace.R

import kotlinx.android.synthetic.main.activity_add_address.*

import org.koin.android.ext.android.inject

class AddAddressActivity : AppCompatActivity() {

    /**
     * Resolved lazily by Koin on first access, which here happens only inside saveAddress.
     */
    val addressDatabase: AddressDao by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        setViews()
    }

    private fun setViews() {
        toolbar_add_address.findViewById<TextView>(R.id.tvMarketPlaceToolbarHeading).text = "Add Address"
        toolbar_add_address.findViewById<ImageView>(R.id.button_back_toolbar).setOnClickListener { onBackPressed() }
        btSaveAddress.setOnClickListener {
            saveAddress()
        }
    }

    /**
     * Checks run in a fixed order, contact first and pin last, and return at the first empty
     * field, so only one error shows at a time: with contact and city both blank, only the contact
     * field is flagged. Text made only of spaces counts as non-empty and passes.
     */
    private fun saveAddress() {
        val name = etAddressName.text.toString()
        val line1 = etAddressLine1.text.toString()
        val line2 = etAddressLine2.text.toString()
        val city = etAddressCity.text.toString()
        val state = etAddressState.text.toString()
        val pin = etAddressPin.text.toString()
        val contact = etCustomerContact.text.toString()
        if (contact.isNullOrEmpty()) {
            etCustomerContact.error = "Phone number is mandatory"
            return
        }
        if (name.isNullOrEmpty()) {
            etAddressName.error = "Invalid name"
            return
        }

        if (line1.isNullOrEmpty()) {
            etAddressLine1.error = "Invalid address"
            return
        }

        if (line2.isNullOrEmpty()) {
            etAddressLine2.error = "Invalid adress"
            return
        }

        if (city.isNullOrEmpty()) {
            etAddressCity.error = "Invalid city"
            return
        }

        if (state.isNullOrEmpty()) {
            etAddressState.error = "Invalid state"
            return
        }

        if (pin.isNullOrEmpty()) {
            etAddressPin.error = "Invalid pin"
            return
        }
        // Argument order must match the Address constructor; after the insert, finish() returns to
        // the screen that started this one.
        val address = Address(name, line1, line2, city, state, pin, contact)
        addressDatabase.insertAddress(address)
        finish()
    }
}
