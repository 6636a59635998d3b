/*
 * Shows a bottom sheet with two checkboxes that narrows the parent list of pending or rejected
 * requests to new users, existing users, or both. The current filter code comes in through
 * newInstance, is read in onCreate, and sets the checkboxes in onViewCreated. Apply turns the
 * checkbox states back into a code in the same group and passes it to the shared
 * PendingRequestsViewModel. Clear passes the group's base code instead, and both buttons then
 * dismiss the sheet.
 */
package com.talnenia.connect.admin.views.pendingrequest.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.talnenia.connect.admin.views.pendingrequest.viewmodel.PendingRequestsViewModel
import org.koin.android.viewmodel.ext.android.sharedViewModel

class PendingParentFilterFragment : RoundedBottomSheetDialogFragment() {

    /**
     * Obtained with Koin's sharedViewModel, so the instance is scoped to the host activity and
     * filter changes reach other users of that same view model.
     */
    private val pendingViewModel: PendingRequestsViewModel by sharedViewModel()
    var flag = -1

    companion object {
        private const val FLAG = "flag"

        /**
         * Keeping the flag in arguments rather than only in a field lets it come back when the
         * system recreates the fragment.
         */
        fun newInstance(flag: Int) = PendingParentFilterFragment().apply {
            arguments = bundleOf(FLAG to flag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, so -1 only results when no arguments were set
        // at all. With -1 both boxes start unchecked, and Clear and Apply only dismiss.
        flag = arguments?.getInt(FLAG) ?: -1
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_pending_parent_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismiss() }

        // Flags 0..3 filter pending requests, 4..7 rejected ones; +1 selects new users, +2 existing users
        requireView().findViewById<MaterialCheckBox>(ViewIds.mcbNewUser).isChecked = when (flag) {
            // Tracing flag 6: it is in the rejected group and carries only the +2, so this box
            // stays unchecked while the existing-user box below is checked.
            1, 5, 3, 7 -> true
            else -> false
        }
        requireView().findViewById<MaterialCheckBox>(ViewIds.mcbExistingUser).isChecked = when (flag) {
            2, 6, 3, 7 -> true
            else -> false
        }

        // Clear ignores the checkboxes and resets to the group's base code, 0 for pending or 4 for
        // rejected, meaning neither user type is selected.
        requireView().findViewById<MaterialButton>(ViewIds.btnClear).setOnClickListener {
            when (flag) {
                in 0..3 -> pendingViewModel.setParentPendingFilter(0)
                in 4..7 -> pendingViewModel.setParentRejectedFilter(4)
            }
            dismiss()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnApply).setOnClickListener {
            // The four branches cover every checkbox combination, so the code sent is the base (0
            // or 4), plus 1 if new users are checked, plus 2 if existing users are checked.
            when (flag) {
                in 0..3 -> when {
                    requireView().findViewById<MaterialCheckBox>(ViewIds.mcbNewUser).isChecked && requireView().findViewById<MaterialCheckBox>(
                        ViewIds.mcbExistingUser
                    ).isChecked -> pendingViewModel.setParentPendingFilter(3)

                    requireView().findViewById<MaterialCheckBox>(ViewIds.mcbNewUser).isChecked && !requireView().findViewById<MaterialCheckBox>(
                        ViewIds.mcbExistingUser
                    ).isChecked -> pendingViewModel.setParentPendingFilter(1)

                    !requireView().findViewById<MaterialCheckBox>(ViewIds.mcbNewUser).isChecked && requireView().findViewById<MaterialCheckBox>(
                        ViewIds.mcbExistingUser
                    ).isChecked -> pendingViewModel.setParentPendingFilter(2)

                    !requireView().findViewById<MaterialCheckBox>(ViewIds.mcbNewUser).isChecked && !requireView().findViewById<MaterialCheckBox>(
                        ViewIds.mcbExistingUser
                    ).isChecked -> pendingViewModel.setParentPendingFilter(0)
                }

                in 4..7 -> when {
                    // Both boxes checked in the rejected group gives 4 + 1 + 2 = 7.
                    requireView().findViewById<MaterialCheckBox>(ViewIds.mcbNewUser).isChecked && requireView().findViewById<MaterialCheckBox>(
                        ViewIds.mcbExistingUser
                    ).isChecked -> pendingViewModel.setParentRejectedFilter(7)

                    requireView().findViewById<MaterialCheckBox>(ViewIds.mcbNewUser).isChecked && !requireView().findViewById<MaterialCheckBox>(
                        ViewIds.mcbExistingUser
                    ).isChecked -> pendingViewModel.setParentRejectedFilter(5)

                    !requireView().findViewById<MaterialCheckBox>(ViewIds.mcbNewUser).isChecked && requireView().findViewById<MaterialCheckBox>(
                        ViewIds.mcbExistingUser
                    ).isChecked -> pendingViewModel.setParentRejectedFilter(6)

                    !requireView().findViewById<MaterialCheckBox>(ViewIds.mcbNewUser).isChecked && !requireView().findViewById<MaterialCheckBox>(
                        ViewIds.mcbExistingUser
                    ).isChecked -> pendingViewModel.setParentRejectedFilter(4)
                }
            }
            // Reached for every flag, including values outside 0..7 that sent nothing to the view
            // model.
            dismiss()
        }
    }

}
