/*
 * Shows a bottom sheet where a parent picks a tutor from a spinner and sends that tutor a new
 * message. When the view is created it attaches observers and then asks the dashboard view model
 * for all tutors. The tutor list fills the spinner, and each selection stores that tutor's id in
 * selectedTutorId, which the send button reads. The message view model's loader flag swaps the
 * send button for a progress bar. Any response closes the sheet and posts DismissEvent(1) on the
 * default EventBus, and onDestroy disposes both view models.
 */
package com.talnenia.parentmodule.ui.message.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.tutor.AdminFacultyDetails
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import com.talnenia.parentmodule.ui.message.viewmodel.ParentMessageViewModel
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class NewParentMessageFragment : RoundedBottomSheetDialogFragment() {
    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val messageViewModel: ParentMessageViewModel by viewModel()
    private val utils by inject<Utils>()
    /**
     * Stays empty until the spinner reports a selection, and a tutor whose _id is null also leaves
     * it empty; the send handler treats blank as "no tutor chosen".
     */
    private var selectedTutorId: String = ""

    companion object {
        fun newInstance(): NewParentMessageFragment {
            return NewParentMessageFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_new_parent_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before the fetch starts, so the tutor list and any fetch error
        // are handled by the observers below.
        setupObservers()
        dashboardViewModel.fetchAllTutors()
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
            val message =
                requireView().findViewById<EditText>(R.id.etMessage).text.toString()
            // Both checks in the else branch run on their own. With an empty message and no tutor,
            // the field gets its error and "Select a tutor" is also shown.
            if (message.isNotBlank() && selectedTutorId.isNotBlank()) {
                messageViewModel.createNewMessage(message, selectedTutorId)
            } else {
                if (message.isBlank()) {
                    requireView().findViewById<EditText>(R.id.etMessage).error = "Enter message"
                }
                if (selectedTutorId.isBlank()) {
                    utils.showError("Select a tutor")
                }
            }
        }
    }

    private fun setupObservers() {
        dashboardViewModel.allTutorsList.observe(viewLifecycleOwner) {
            // A null list becomes an empty spinner, and the earlier selectedTutorId is left
            // unchanged.
            setupTutorSpinner(it ?: emptyList())
        }
        dashboardViewModel.fetchTutorsError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }
        // Any emitted response closes the sheet and posts the event, whatever the response holds.
        messageViewModel.createNewMessageResponse.observe(viewLifecycleOwner) {
            dismiss()
            EventBus.getDefault().post(DismissEvent(1))
        }
        // While the flag is true the send button is gone, so it cannot be tapped again until the
        // request settles.
        messageViewModel.createNewMessageLoader.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.pbMessage).visibility =
                if (it) View.VISIBLE else View.GONE
            requireView().findViewById<MaterialButton>(R.id.btnSend).visibility =
                if (it) View.GONE else View.VISIBLE
        }
        messageViewModel.createNewMessageError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }
    }

    private fun setupTutorSpinner(list: List<AdminFacultyDetails>) {
        // Names are mapped in list order, so spinner position n matches list[n]; onItemSelected
        // depends on this.
        val arr = list.map { it.name }

        val adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_spinner_item, arr
        )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spTutors).adapter = adapter
        requireView().findViewById<Spinner>(R.id.spTutors).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {}

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long,
                ) {
                    // A spinner with a non-empty adapter normally selects position 0 by itself, so
                    // the first tutor can be chosen without the user touching it.
                    val tutor = list[pos]
                    selectedTutorId = tutor._id ?: ""
                }
            }
    }

    /**
     * Disposal is tied to the fragment's onDestroy, which comes after the view lifecycle the
     * observers were bound to.
     */
    override fun onDestroy() {
        super.onDestroy()
        dashboardViewModel.disposeElements()
        messageViewModel.disposeElements()
    }
}
