/*
 * A bottom sheet that shows the name, phone and avatar of the student held in the shared
 * `RegisterParentViewModel`, and lets the user confirm. Filling the views is driven entirely by
 * the view model's `fetchStudentDetails`, observed for as long as the sheet's view exists.
 * Pressing proceed asks the same view model to register the parent and then closes the sheet.
 */
package com.talnenia.connect.views.selfonboarding.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnProceed
import com.connect.talnenia.R.id.civAvatar
import com.connect.talnenia.R.id.tvName
import com.connect.talnenia.R.id.tvPhoneNum
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.views.selfonboarding.viewmodel.RegisterParentViewModel
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.android.viewmodel.ext.android.sharedViewModel

class FetchStudentBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * `sharedViewModel` gives the instance scoped to the host activity, so the details loaded
     * there are what this sheet displays and acts on.
     */
    private val registerViewModel: RegisterParentViewModel by sharedViewModel()

    companion object {
        fun newInstance() = FetchStudentBottomSheetFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fetch_student_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to the view lifecycle, so it stops once the sheet's view is
        // destroyed and cannot write to views that are gone.
        registerViewModel.fetchStudentDetails.observe(viewLifecycleOwner) { parent ->
            parent.userDetails?.run {
                requireView().findViewById<TextView>(tvName).text = name
                requireView().findViewById<TextView>(tvPhoneNum).text = phone
                // A missing `extras` object or avatar both lead to a blank value, which hides the
                // avatar view instead of loading an image.
                val avatar = extras?.avatar ?: ""
                if (avatar.isNotBlank())
                    // Glide is tied to this fragment, so the image request follows the sheet's
                    // lifecycle.
                    Glide.with(this@FetchStudentBottomSheetFragment)
                        .load(avatar)
                        .into(requireView().findViewById<CircleImageView>(civAvatar))
                else
                    ViewUtils.hide(requireView().findViewById<CircleImageView>(civAvatar))
            }
        }
        // Registration is started on the activity-scoped view model before `dismiss`, so closing
        // the sheet does not stop the work.
        requireView().findViewById<MaterialButton>(btnProceed).setOnClickListener {
            registerViewModel.selfRegisterParent()
            dismiss()
        }
    }
}
