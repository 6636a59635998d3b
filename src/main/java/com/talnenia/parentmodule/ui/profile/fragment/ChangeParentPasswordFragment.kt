/*
 * Bottom sheet that collects the old password, the new password and a repeat of the new one, and
 * checks them locally before calling ParentProfileViewModel.changePassword. setupObservers runs in
 * onViewCreated before any click can send a request, and it ties three LiveData streams to the
 * view lifecycle. The loader stream swaps the save button for a progress bar, the response stream
 * shows a message and closes the sheet, and the error stream goes to Utils.showError. Per-field
 * TextWatchers that update errors as the user types are attached only after a save attempt fails a
 * length check.
 */
package com.talnenia.parentmodule.ui.profile.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talnenia.connect.admin.model.batch.RespChangePassword
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.profile.viewmodel.ParentProfileViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModelByClass

class ChangeParentPasswordFragment : RoundedBottomSheetDialogFragment(){

    /**
     * The view model is resolved lazily through Koin, so the first access inside setupObservers
     * creates it.
     */
    private val profileViewModel : ParentProfileViewModel by viewModelByClass(ParentProfileViewModel::class)
    private val utils : Utils by inject()
    companion object{
        fun newInstance() : ChangeParentPasswordFragment{
            return ChangeParentPasswordFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_parent_password,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers use viewLifecycleOwner, so they stop delivering once this sheet's view is
        // destroyed.
        setupObservers()
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<MaterialButton> (R.id.btnSave).setOnClickListener {
            val oldPassword = requireView().findViewById<TextInputEditText>(R.id.etOldPassword).text.toString()
            val newPassword = requireView().findViewById<TextInputEditText>(R.id.etNewPassword).text.toString()
            val reNewPassword = requireView().findViewById<TextInputEditText>(R.id.etReNewPassword).text.toString()
            // Each field needs at least 6 characters (length > 5), and the new password must equal
            // the repeat. For example, "abc123" typed in all three fields passes, while "abc12"
            // fails. The view model receives the new password first and the old one second.
            if (oldPassword.length > 5 && newPassword.length > 5 && reNewPassword.length > 5  && newPassword == reNewPassword){
                profileViewModel.changePassword(newPassword,oldPassword)
            }else{
                // A mismatch takes priority: only the mismatch error is set, and the length checks
                // below are skipped even when some fields are too short.
                if (newPassword != reNewPassword){
                    requireView().findViewById<TextInputLayout>(R.id.tilReNewPassword).error = "Passwords do not match"
                }else{
                    // The three length checks are independent, so several fields can show an error
                    // from the same tap.
                    if (oldPassword.length <= 5){
                        requireView().findViewById<TextInputLayout>(R.id.tilOldPassword).error = "Password should be at least 6 characters"
                    }
                    if (newPassword.length <= 5){
                        requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error = "Password should be at least 6 characters"
                    }
                    if (reNewPassword.length <= 5){
                        requireView().findViewById<TextInputLayout>(R.id.tilReNewPassword).error = "Password should be at least 6 characters"
                    }
                    // Live validation starts only from this branch, so typing after a
                    // mismatch-only failure does not clear or set errors.
                    requireView().findViewById<TextInputEditText>(R.id.etOldPassword).addTextChangedListener(object : TextWatcher{
                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                            // The elvis binds tighter than the comparison, so this reads
                            // (text?.length ?: 0) > 5, and null text counts as length 0 and shows
                            // the error.
                            if (text?.length?:0 > 5){
                                requireView().findViewById<TextInputLayout>(R.id.tilOldPassword).error = null
                            }else{
                                requireView().findViewById<TextInputLayout>(R.id.tilOldPassword).error = "Password should be at least 6 characters"
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {

                        }
                    })
                    requireView().findViewById<TextInputEditText>(R.id.etNewPassword).addTextChangedListener(object : TextWatcher{
                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                            // Works the same way as the old-password watcher, but for the
                            // new-password field.
                            if (text?.length?:0 > 5){
                                requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error = null
                            }else{
                                requireView().findViewById<TextInputLayout>(R.id.tilNewPassword).error = "Password should be at least 6 characters"
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {

                        }
                    })
                    requireView().findViewById<TextInputEditText>(R.id.etReNewPassword).addTextChangedListener(object : TextWatcher{
                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                            // This watcher checks only the length. It clears the repeat field's
                            // error even while the repeat still differs from the new password.
                            if (text?.length?:0 > 5){
                                requireView().findViewById<TextInputLayout>(R.id.tilReNewPassword).error = null
                            }else{
                                requireView().findViewById<TextInputLayout>(R.id.tilReNewPassword).error = "Password should be at least 6 characters"
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {

                        }
                    })
                }
            }
        }
    }

    private fun setupObservers(){
        // A null message is shown as an empty string. The sheet closes on any response that
        // arrives, whatever its content.
        profileViewModel.changePasswordResponse.observe(viewLifecycleOwner){ response: RespChangePassword ->
            utils.showMessage(response.message ?: "")
            dismiss()
        }
        profileViewModel.changePasswordLoader.observe(viewLifecycleOwner){
            // While loading is true the save button is hidden, so it cannot be tapped again until
            // loading is false.
            requireView().findViewById<ProgressBar>(R.id.pbChange).visibility = if (it) View.VISIBLE else View.GONE
            requireView().findViewById<MaterialButton> (R.id.btnSave).visibility = if (it) View.GONE else View.VISIBLE
        }
        profileViewModel.changePasswordError.observe(viewLifecycleOwner){
            // The sheet stays open on an error, so the user can edit the fields and save again.
            utils.showError(it)
        }
    }

}
