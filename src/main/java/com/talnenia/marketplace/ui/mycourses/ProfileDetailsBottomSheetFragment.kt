/*
 * A bottom sheet that shows a phone number and an editable e-mail, both taken from its arguments.
 * It checks the e-mail locally before sending a profile update through the user service.
 * newInstance packs the two values into the arguments, and onViewCreated reads them back. A
 * successful save closes the sheet; any other outcome keeps it open with a toast, so the user can
 * try again.
 */
package com.talnenia.marketplace.ui.mycourses

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.profile.Extras
import com.talnenia.connect.model.profile.ReqUpdateProfile
import com.talnenia.connect.model.profile.RespUpdateProfile
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.marketplace.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Asks a learner whose profile is incomplete for the e-mail, shows the phone, and saves through the profile update. */
class ProfileDetailsBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottomsheet_profile_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument leaves the field empty.
        view.findViewById<TextView>(R.id.tvProfilePhone).text = arguments?.getString("phone")
        val etEmail = view.findViewById<EditText>(R.id.etProfileEmail)
        etEmail.setText(arguments?.getString("email"))
        view.findViewById<View>(R.id.btnProfileSave).setOnClickListener {
            // Trimmed before validation, so surrounding spaces neither fail the check nor reach
            // the server.
            val email = etEmail.text.toString().trim()
            // An invalid address stops here with an inline error, and no request is sent.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                etEmail.error = "Enter a valid email"
                return@setOnClickListener
            }
            // The update carries the stored user name and an Extras holding only the e-mail.
            val request = ReqUpdateProfile(Prefs.getString("userName", ""), Extras(email = email))
            ApiUtils.getUserService().updateUserInfo("Bearer ${Prefs.getString("token", "")}", request)
                .enqueue(object : Callback<RespUpdateProfile> {
                    override fun onResponse(call: Call<RespUpdateProfile>, response: Response<RespUpdateProfile>) {
                        // Only a 2xx closes the sheet. context is checked because the answer can
                        // arrive after the fragment has detached.
                        if (response.isSuccessful) dismiss()
                        else context?.let { Toast.makeText(it, "Unable to save the profile", Toast.LENGTH_SHORT).show() }
                    }

                    // Network failures get the same message as server errors.
                    override fun onFailure(call: Call<RespUpdateProfile>, t: Throwable) {
                        context?.let { Toast.makeText(it, "Unable to save the profile", Toast.LENGTH_SHORT).show() }
                    }
                })
        }
    }

    /**
     * Passing the values as arguments, not through constructor parameters, lets Android restore
     * them when it recreates the fragment.
     */
    companion object {
        fun newInstance(phone: String?, email: String?) = ProfileDetailsBottomSheetFragment().apply {
            arguments = Bundle().apply { putString("phone", phone); putString("email", email) }
        }
    }
}
