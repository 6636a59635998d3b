/*
 * Bottom sheet that collects a new password twice, plus a notification choice. Once both entries
 * are non-blank and identical, it passes the password and the checkbox state to onChangePassword
 * on BatchStudentProfileActivity's class-level studentProfileInterface, then closes. Invalid input
 * keeps the sheet open and shows a toast or field errors.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.batch.activity.BatchStudentProfileActivity

class ChangePaswordBottomFragment : RoundedBottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_change_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismiss() }

        requireView().findViewById<MaterialButton>(ViewIds.btnChange).setOnClickListener {
            val newPass =
                requireView().findViewById<TextInputEditText>(ViewIds.etNewPass).text.toString()
            val confirmPass =
                requireView().findViewById<TextInputEditText>(ViewIds.etConfirmPass).text.toString()
            // Read on each click, so the box's state at that moment is sent as the second
            // argument.
            val isChecked = requireView().findViewById<MaterialCheckBox>(ViewIds.cbSendNotif).isChecked

            // Blank means empty or whitespace only. The match test below is exact, so "abc " and
            // "abc" differ and produce the mismatch toast.
            if (newPass.isNotBlank() && confirmPass.isNotBlank()) {
                if (newPass == confirmPass) {
                    BatchStudentProfileActivity.studentProfileInterface.onChangePassword(newPass, isChecked)
                    dismiss()
                } else Toast.makeText(
                    context,
                    "The passwords should match",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Each blank field gets its own error, so both can be flagged at once; a mismatch
                // sets no field error.
                if (newPass.isBlank()) requireView().findViewById<TextInputEditText>(ViewIds.etNewPass)
                    .error = "Enter password"
                if (confirmPass.isBlank())
                    requireView().findViewById<TextInputEditText>(ViewIds.etConfirmPass).error =
                        "Enter password"
            }
        }
    }

}
