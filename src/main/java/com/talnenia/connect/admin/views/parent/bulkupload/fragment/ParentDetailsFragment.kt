/*
 * Shows one parent and their student in a bottom sheet and lets the admin delete that parent. The
 * ids and display texts come from newInstance through the arguments bundle and are read in
 * onCreate. Tapping delete calls deleteParent on the BulkUploadParentsViewModel. The sheet then
 * reacts only through the three LiveData observers set up in setupObservers. The loader swaps the
 * button for a progress bar, and an error is shown through Utils. A response shows its message,
 * posts a DismissEvent on the EventBus and closes the sheet.
 */
package com.talnenia.connect.admin.views.parent.bulkupload.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnDelete
import com.connect.talnenia.R.id.ivClose
import com.connect.talnenia.R.id.pbDelete
import com.connect.talnenia.R.id.rlDelete
import com.connect.talnenia.R.id.tvParentName
import com.connect.talnenia.R.id.tvParentPhone
import com.connect.talnenia.R.id.tvStudentName
import com.connect.talnenia.R.id.tvStudentPhone
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.views.parent.bulkupload.viewmodel.BulkUploadParentsViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentDetailsFragment : RoundedBottomSheetDialogFragment() {
    /**
     * Obtained through Koin and tied to this fragment's lifecycle.
     */
    private val parentViewModel: BulkUploadParentsViewModel by viewModel()
    private val utils: Utils by inject()

    /**
     * Ids default to empty, while the display fields default to a dash.
     */
    private var pId: String = ""
    private var pName: String = ""
    private var pPhone: String = ""
    private var sName: String = ""
    private var sId: String = ""
    private var sPhone: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pId = arguments?.getString(P_ID) ?: ""
        pName = arguments?.getString(P_NAME) ?: "-"
        pPhone = arguments?.getString(P_PHONE) ?: "-"
        sId = arguments?.getString(S_ID) ?: ""
        sName = arguments?.getString(S_NAME) ?: "-"
        sPhone = arguments?.getString(S_PHONE) ?: "-"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater
            .inflate(R.layout.fragment_pending_parent_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered against viewLifecycleOwner, so they stop delivering once the
        // view is destroyed and are not duplicated when the view is recreated.
        setupObservers()
        view.findViewById<ImageView>(ivClose).setOnClickListener { dismiss() }
        ViewUtils.show(view.findViewById<RelativeLayout>(rlDelete))

        // An argument that is present but blank is also shown as a dash, a case the defaults in
        // onCreate alone would not cover.
        view.findViewById<TextView>(tvParentName).text = if (pName.isNotBlank()) pName else "-"
        view.findViewById<TextView>(tvParentPhone).text = if (pPhone.isNotBlank()) pPhone else "-"
        view.findViewById<TextView>(tvStudentName).text = if (sName.isNotBlank()) sName else "-"
        view.findViewById<TextView>(tvStudentPhone).text = if (sPhone.isNotBlank()) sPhone else "-"

        view.findViewById<MaterialButton>(btnDelete).setOnClickListener {
            // Student id goes first and parent id second, matching the order of deleteParent's
            // parameters.
            parentViewModel.deleteParent(sId, pId)
        }
    }

    private fun setupObservers() {
        with(parentViewModel) {
            deleteParentResponse.observe(viewLifecycleOwner) {
                // A null message becomes empty text. The event is then posted before dismissing,
                // so subscribers elsewhere learn that a response arrived as this sheet closes.
                utils.showMessage(it.message ?: "")
                EventBus.getDefault().post(DismissEvent(1))
                dismiss()

            }
            deleteParentLoader.observe(viewLifecycleOwner) {
                // While loading is true the button is hidden and the progress bar shown. False
                // reverses both, so only one of them is visible at a time.
                requireView().findViewById<ProgressBar>(pbDelete).isGone = !it
                requireView().findViewById<MaterialButton>(btnDelete).isGone = it
            }
            deleteParentError.observe(viewLifecycleOwner) { utils.showError(it) }
        }
    }

    companion object {
        private const val P_ID: String = "p_id"
        private const val P_NAME: String = "p_name"
        private const val P_PHONE: String = "p_phone"
        private const val S_ID: String = "s_id"
        private const val S_NAME: String = "s_name"
        private const val S_PHONE: String = "s_phone"

        /**
         * All six values go into arguments so they survive recreation and are read back in
         * onCreate.
         */
        fun newInstance(
            pId: String, pName: String, pPhone: String,
            sId: String, sName: String, sPhone: String
        ): ParentDetailsFragment {
            return ParentDetailsFragment().apply {
                arguments = bundleOf(
                    P_ID to pId,
                    P_NAME to pName,
                    P_PHONE to pPhone,
                    S_ID to sId,
                    S_NAME to sName,
                    S_PHONE to sPhone
                )
            }
        }
    }

}
