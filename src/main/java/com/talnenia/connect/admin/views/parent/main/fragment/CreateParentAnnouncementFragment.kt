/*
 * Shows a bottom sheet where the user types a parent announcement and sends it through
 * ParentDashboardViewModel. The send button checks the text, then three LiveData streams from the
 * view model drive the sheet. The loader flag swaps the button for a progress bar, a response
 * shows its message and closes the sheet, and an error is shown while the sheet stays open for
 * another try. disposeElements is called on the view model when the fragment is destroyed.
 */
package com.talnenia.connect.admin.views.parent.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.parent.main.viewmodel.ParentDashboardViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class CreateParentAnnouncementFragment : RoundedBottomSheetDialogFragment() {
    private val dashboardViewModel by viewModel<ParentDashboardViewModel>()
    private val utils by inject<Utils>()


    companion object {
        fun newInstance(): CreateParentAnnouncementFragment = CreateParentAnnouncementFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_parent_announcement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(ViewIds.btnSendAnnouncement)
            .setOnClickListener {
                
                val announcement = requireView().findViewById<EditText>(ViewIds.etAnnouncementDesc)
                    .text.toString()

                // Blank means empty or whitespace only, so "   " is rejected; any other text is
                // sent as typed, without trimming.
                if(!announcement.isBlank()) {
                    dashboardViewModel.createParentAnnouncement(announcement)
                } else {
                    requireView().findViewById<EditText>(ViewIds.etAnnouncementDesc).error = "Enter announcement"
                }

            }

        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        // A null message is shown as an empty string, and the sheet is dismissed on every response
        // whatever its content.
        dashboardViewModel.createAnnouncementResponse.observe(viewLifecycleOwner) {
            utils.showMessage(it.message ?: "")
            dismiss()
        }

        dashboardViewModel.createAnnouncementLoader.observe(viewLifecycleOwner) {
            // The button and bar are toggled in opposite directions, so while a request runs the
            // button is hidden and cannot be tapped again.
            requireView().findViewById<ProgressBar>(ViewIds.pbAnnouncement).visibility = if (it) View.VISIBLE else View.GONE
            requireView().findViewById<MaterialButton>(ViewIds.btnSendAnnouncement).visibility = if (it) View.GONE else View.VISIBLE
        }

        dashboardViewModel.createAnnouncementError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // This runs in onDestroy rather than onDestroyView, so it happens once per fragment
        // instance and not each time only the view is torn down.
        dashboardViewModel.disposeElements()
    }

}
