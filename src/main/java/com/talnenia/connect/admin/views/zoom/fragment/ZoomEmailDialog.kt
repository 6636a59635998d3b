/*
 * Takes an email for a live-class licence, checks it and asks the injected view model to start the
 * purchase. When the view model reports an order, the dialog opens the payment screen with type
 * "license", the email and the returned razorpay order id, then closes. Errors from the view
 * model's scheduleMeetingError stream are shown through utils.
 */
package com.talnenia.connect.admin.views.zoom.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.golive.viewmodel.AdminLiveClassViewModel
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.Validator
import org.koin.android.ext.android.inject

/** Buy a live-class licence: the account email it is for, then the payment checkout (type "license"). */
class ZoomEmailDialog : DialogFragment() {
    private val adminLiveClassViewModel: AdminLiveClassViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_zoom_email, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val etEmail = view.findViewById<EditText>(ViewIds.etLicenseEmail)
        view.findViewById<TextView>(ViewIds.btnBuyLicense).setOnClickListener {
            val email = etEmail.text.toString().trim()
            // An invalid email only marks the field with an error, and no request is sent.
            if (!Validator.checkEmailType(email)) {
                etEmail.error = "Enter a valid email"
            } else {
                adminLiveClassViewModel.initLicensePurchase(email)
            }
        }
        // The observer is bound to viewLifecycleOwner, so it is removed with the view. The email
        // is read from the field again at this point.
        adminLiveClassViewModel.licenseOrderSuccess().observe(viewLifecycleOwner) {
            startActivity(Intent(requireContext(), TutorPaymentActivity::class.java)
                .putExtra("type", "license")
                .putExtra("email", etEmail.text.toString().trim())
                .putExtra("razorpayOrderId", it.razorpayOrderId))
            // Closes the dialog once the payment screen has been started.
            dismiss()
        }
        adminLiveClassViewModel.scheduleMeetingError().observe(viewLifecycleOwner) { utils.showError(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs in onDestroy, which comes after onDestroyView, so the view's observers are already
        // gone.
        adminLiveClassViewModel.disposeElements()
    }
}
