/*
 * A bottom sheet form that adds a faculty member to a batch. newInstance stores the batch id in
 * the fragment arguments, and onCreate reads it back. onViewCreated switches the contact field
 * between email and phone using the stored "isInternational" preference, wires the add button to
 * registerFaculty, and observes the view model's response and error streams. registerFaculty flags
 * each blank field, and only when all three are filled does it build a ReqAddFaculty and call
 * addFacultyWithEmail or addFaculty. A non-null response shows a toast, notifies the dismiss
 * callback if one is set, and closes the sheet.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ExtrasFaculty
import com.talnenia.connect.admin.model.batch.ReqAddFaculty
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class AddFacultyBottomSheet : RoundedBottomSheetDialogFragment() {
    /**
     * Both dependencies come from Koin through lazy delegates and are resolved on first use.
     */
    private val utils: Utils by inject()
    private val batchViewModel: BatchViewModel by inject()
    /**
     * This stays null until onCreate reads the arguments. registerFaculty dereferences it with !!,
     * so the sheet must be created through newInstance.
     */
    private var batchId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            batchId = it.getString("batch_id")  // Retrieve the batch ID
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_faculty_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The preference defaults to false, so with no stored value the form asks for a phone
        // number.
        val isInternational = Prefs.getBoolean("isInternational", false)
        requireView().findViewById<TextView>(com.connect.talnenia.R.id.email_phone_heading_addstudent).text =
            if (isInternational) "Enter Faculty Email" else "Enter Faculty Phone number"
        requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etFacultyPhone).hint =
            if (isInternational) "Email" else "Phone"
        // The contact field is limited to 50 characters in both modes.
        if (isInternational)
            requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etFacultyPhone).filters =
                arrayOf(InputFilter.LengthFilter(50))
        else
            requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etFacultyPhone).filters =
                arrayOf(InputFilter.LengthFilter(50))

        // The field texts are read when the button is clicked, not when the listener is set up.
        requireView().findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAddFaculty).setOnClickListener {
            registerFaculty(
                requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etFacultyName).text.toString(),
                requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etFacultyPhone).text.toString(),
                requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etFacPassword).text.toString()
            )
        }
        // Only a non-null value triggers the success path. The callback runs before dismiss so the
        // host can react while the sheet closes.
        batchViewModel.addStudentResponse.observe(this) {
            it?.let {
                Toast.makeText(requireContext(), "Faculty added successfully", Toast.LENGTH_SHORT)
                    .show()
                dismissCallBack?.onDismiss()
                dismiss()
            }
        }
        // On an error the sheet stays open, so the user can correct the input and submit again.
        batchViewModel.batchError().observe(this){
            utils.showError(it)
        }
    }

    /**
     * The checks do not stop at the first failure. For example, a blank name and a blank password
     * are both flagged in one click. isBlank also treats whitespace-only input as empty.
     */
    private fun registerFaculty(facultyName: String, facultyPhone: String, facultyPass: String) {
        val isInternational = Prefs.getBoolean("isInternational", false)
        if (facultyName.isBlank())
            requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etFacultyName).error =
                "Invalid Name"

        if (facultyPhone.isBlank()) {
            requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etFacultyPhone).error =
                if (isInternational) "Invalid email" else "Invalid Phone"
        }

        if (facultyPass.isBlank()) {
            requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etFacPassword).error =
                "Invalid Password"
        }
        if (facultyName.isBlank().not() && facultyPhone.isBlank().not() && facultyPass.isBlank().not()){
            // The organisation id is read from prefs, with an empty-string default.
            val orgId = Prefs.getString("my_organization", "")
            // In international mode the contact text goes into email and extras.country, and phone
            // is null. Otherwise phone holds the text, while email and country are empty strings.
            val faculty = ReqAddFaculty(
                batchID = batchId!!,
                extras = ExtrasFaculty(
                    batchStartDate = null,
                    batchLimit = null,
                    batchAdmin = null,
                    country = if(isInternational) facultyPhone else "",
                    planLimit = null,
                    address = null,
                    operations = null,
                    radius = null
                ),
                name = facultyName,
                organization = orgId,
                role = "Student",
                password = facultyPass,
                phone = if (!isInternational) facultyPhone else null,
                email = if (isInternational) facultyPhone else "",
                roleLevel = 3,
                userType = "123"
            )

            // The request is sent to a different view model call depending on the same flag that
            // shaped the form.
            if(isInternational){
                batchViewModel.addFacultyWithEmail(faculty)
            } else{
                batchViewModel.addFaculty(faculty)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(batchId: String): AddFacultyBottomSheet {
            val fragment = AddFacultyBottomSheet()
            val args = Bundle().apply {
                putString("batch_id", batchId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This is optional. If it is never set, a successful add only dismisses the sheet.
     */
    private var dismissCallBack: SheetDismissCallBack? = null

    fun setDismissCallback(callBack: SheetDismissCallBack) {
        dismissCallBack = callBack
    }

    /**
     * The host implements this to react after a faculty member has been added.
     */
    interface SheetDismissCallBack {
        fun onDismiss()
    }
}
