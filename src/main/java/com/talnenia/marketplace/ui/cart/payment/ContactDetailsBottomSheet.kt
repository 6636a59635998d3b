/*
 * Collects contact details in a bottom sheet: the fields are prefilled from the stored "email" and
 * "userphone", validated on Continue, handed to the listener set by setContactListener, and the
 * sheet then dismisses. newInstance places the payment method in the arguments.
 */
package com.talnenia.marketplace.ui.cart.payment

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.marketplace.R

/**
 * Asks for the e-mail and phone the payment gateway is opened with (prefilled from the session) and hands them to
 * the listener once both are valid.
 */
class ContactDetailsBottomSheet : BottomSheetDialogFragment() {

    interface ContactDetailsListener {
        fun onDataReady(email: String, phone: String)
    }

    /**
     * When no listener was set, valid input just dismisses the sheet.
     */
    private var listener: ContactDetailsListener? = null

    fun setContactListener(listener: ContactDetailsListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottomsheet_contact_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val etEmail = view.findViewById<EditText>(R.id.etContactEmail)
        val etPhone = view.findViewById<EditText>(R.id.etContactPhone)
        etEmail.setText(Prefs.getString("email", ""))
        etPhone.setText(Prefs.getString("userphone", ""))
        view.findViewById<View>(R.id.btnContactContinue).setOnClickListener {
            val email = etEmail.text.toString().trim()
            val phone = etPhone.text.toString().trim()
            // The e-mail is checked first, so one tap shows at most one error; the phone is
            // checked only once the e-mail matches the platform's e-mail pattern.
            when {
                !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> etEmail.error = "Enter a valid email"
                // Only length is tested: 9 characters are refused, and any 10 or more pass, digits
                // or not.
                phone.length < 10 -> etPhone.error = "Enter a valid phone number"
                else -> {
                    listener?.onDataReady(email, phone)
                    dismiss()
                }
            }
        }
    }

    companion object {
        fun newInstance(paymentMethod: String): ContactDetailsBottomSheet? =
            ContactDetailsBottomSheet().apply { arguments = Bundle().apply { putString("payment method", paymentMethod) } }
    }
}
