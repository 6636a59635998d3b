/*
 * Shows a bottom sheet where a parent writes a message and asks a tutor for a call. The tutor is
 * either fixed by the arguments from newInstance, which show the name and hide the spinner, or
 * picked from a spinner filled from ParentDashboardViewModel's tutor list. Send checks the message
 * and the selected tutor id, then hands both to ParentCallsViewModel.requestCall, whose loader,
 * response and error streams drive the progress bar, the dismissal and the error display. The view
 * properties look up views through requireView on every access, so they work only while the view
 * exists.
 */
package com.talnenia.parentmodule.ui.call.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.core.os.bundleOf

import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.tutor.AdminFacultyDetails
import com.talnenia.parentmodule.ui.call.viewmodel.ParentCallsViewModel
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentRequestCallFragment : RoundedBottomSheetDialogFragment() {



    companion object {
        private const val TUTOR_ID = "tutor_id"
        private const val TUTOR_NAME = "tutor_name"

        /**
         * Empty defaults select spinner mode; the fixed-tutor mode needs both id and name to be
         * non-blank.
         */
        fun newInstance(tutorId: String = "", tutorName: String = ""): ParentRequestCallFragment {
            val fragment = ParentRequestCallFragment()
            val args = bundleOf(
                TUTOR_ID to tutorId,
                TUTOR_NAME to tutorName
            )
            fragment.arguments = args
            return fragment
        }
    }



    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val callsViewModel: ParentCallsViewModel by viewModel()
    private val utils: Utils by inject()


    private var selectedTutorId: String = ""
    private var tutorId: String = ""
    private var tutorName: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key becomes an empty string, which onViewCreated reads as no preset
        // tutor.
        tutorId = arguments?.getString(TUTOR_ID) ?: ""
        tutorName = arguments?.getString(TUTOR_NAME) ?: ""
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_new_parent_message, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupObservers()
        // Both values must be non-blank. For example, an id of "t1" with an empty name still
        // fetches every tutor, and selectedTutorId stays empty until the spinner reports a choice.
        if (tutorId.isNotBlank() && tutorName.isNotBlank()) {
            ViewUtils.show(ll_tutorName_container)
            ViewUtils.hide(ll_spinner_container)
            tv_tutorName.text = tutorName
            selectedTutorId = tutorId
        } else {
            dashboardViewModel.fetchAllTutors()
        }
    }

    /**
     * These getters are not cached. Each access calls findViewById again, and requireView throws
     * before onCreateView returns a view or after that view is destroyed.
     */
    private val ll_spinner_container: LinearLayout
        get() = requireView().findViewById(R.id.llSpinnerContainer)

    private val ll_tutorName_container: LinearLayout
        get() = requireView().findViewById(R.id.llTutorNameContainer)

    private val tv_tutorName: TextView
        get() = requireView().findViewById(R.id.tvTutorName)

    private val ivClose: ImageView
        get() = requireView().findViewById(R.id.ivClose)

    private val textView4: TextView
        get() = requireView().findViewById(R.id.textView4)

    private val btnSend: MaterialButton
        get() = requireView().findViewById(R.id.btnSend)

    private val etMessage: EditText
        get() = requireView().findViewById(R.id.etMessage)

    private val pbMessage: ProgressBar
        get() = requireView().findViewById(R.id.pbMessage)

    private val spTutors: Spinner
        get() = requireView().findViewById(R.id.spTutors)

    private fun setupUI() {

        ivClose.setOnClickListener { dismiss() }

        textView4.text = getString(R.string.request_a_call)

        btnSend.apply {
            text = getString(R.string.request)
            setOnClickListener {
                val message = etMessage.text.toString()
                // When both checks fail, the two branches below run on their own, so an empty
                // message with no tutor sets the field error and also shows the tutor error.
                if (message.isNotBlank() && selectedTutorId.isNotBlank()) {
                    callsViewModel.requestCall(message, selectedTutorId)
                } else {
                    if (message.isBlank()) etMessage.error = "Enter message"
                    if (selectedTutorId.isBlank()) utils.showError("Select a tutor")
                }
            }
        }

    }

    private fun setupObservers() {
        dashboardViewModel.allTutorsList.observe(viewLifecycleOwner) { tutor -> setupTutorSpinner(tutor) }
        dashboardViewModel.fetchTutorsError.observe(viewLifecycleOwner) { error -> utils.showError(error) }

        // The response message is shown first, then the sheet closes, and DismissEvent(1) is
        // posted last so other EventBus subscribers learn that a request went through. A null
        // message is shown as an empty string.
        callsViewModel.requestCallResponse.observe(viewLifecycleOwner) { resp ->
            utils.showMessage(resp.message ?: "")
            dismiss()
            EventBus.getDefault().post(DismissEvent(1))
        }
        // The button is hidden while a request is loading, so the sheet cannot send a second
        // request until the first one ends.
        callsViewModel.requestCallLoader.observe(viewLifecycleOwner) { isLoading ->
            pbMessage.visibility = if (isLoading) View.VISIBLE else View.GONE
            btnSend.visibility = if (isLoading) View.GONE else View.VISIBLE
        }
        callsViewModel.requestCallError.observe(viewLifecycleOwner) { error -> utils.showError(error) }
    }

    private fun setupTutorSpinner(list: List<AdminFacultyDetails>) {
        // Names keep the same order and positions as list, so the spinner position can index list
        // directly to recover the matching id.
        val subjectNames = list.map { it.name }

        val tutorAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            subjectNames
        )
        tutorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spTutors.adapter = tutorAdapter

        spTutors.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // A null _id clears the selection, and Send then reports "Select a tutor".
                selectedTutorId = list[position]._id ?: ""
            }

            // The previous selectedTutorId is kept when nothing is selected.
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both view models are released when the fragment is destroyed. The observers are tied to
        // viewLifecycleOwner, so they already stopped when the view went away.
        dashboardViewModel.disposeElements()
        callsViewModel.disposeElements()
    }
}
