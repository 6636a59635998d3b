/*
 * Bottom sheet that lets an admin pick a batch for one student and assign it. The student id comes
 * in through the arguments built by newInstance and is read in onCreate. onViewCreated attaches
 * observers on the shared PendingRequestsViewModel before asking it to fetch batches, so the
 * fetched list reaches the spinner. The spinner listener stores the chosen batch id, and the
 * select button sends it with the student id to assignBatchToUser. The assignment's loader,
 * success and error LiveData then drive the progress bar, a message and closing of the sheet.
 */
package com.talnenia.connect.admin.views.pendingrequest.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.views.pendingrequest.viewmodel.PendingRequestsViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

class ParentPendingBatchSelectFragment : RoundedBottomSheetDialogFragment() {

    /**
     * Shared with the hosting activity, so these are the same LiveData objects the
     * rejected-requests screen observes.
     */
    private val pendingViewModel: PendingRequestsViewModel by sharedViewModel()
    private val utils: Utils by inject()
    private var studentId = ""
    /**
     * Stays blank until the spinner reports a selection, and a blank value stops the assign call.
     */
    private var selectedBatchId = ""

    companion object {
        private const val STUDENT_ID = "student_id"
        fun newInstance(studentId: String): ParentPendingBatchSelectFragment {
            return ParentPendingBatchSelectFragment().apply {
                arguments = bundleOf(STUDENT_ID to studentId)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument leaves the id empty, and it is still passed to assignBatchToUser as
        // is.
        studentId = arguments?.getString(STUDENT_ID) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_parent_pending_batch_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before the fetch so its result is delivered to setupSpinner.
        setupObservers()
        pendingViewModel.fetchAllBatches()

        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnSelect).setOnClickListener {
            if (selectedBatchId.isNotBlank()) {
                pendingViewModel.assignBatchToUser(selectedBatchId, studentId)
            } else {
                utils.showError("Please select a batch")
            }
        }
    }

    private fun setupObservers() {
        pendingViewModel.allBatchesList.observe(viewLifecycleOwner) {
            // A null list is shown as an empty spinner rather than ignored.
            setupSpinner(it?: emptyList())
        }

        pendingViewModel.allBatchesListError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }

        pendingViewModel.updateUserBatch.observe(viewLifecycleOwner) {
            utils.showMessage(it.message?: "")
            dismiss()

        }

        pendingViewModel.updateUserBatchLoader.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(ViewIds.pb).isVisible = it
            // The button is hidden while loading, so it cannot be tapped again until the loader
            // turns false.
            requireView().findViewById<MaterialButton>(ViewIds.btnSelect).isGone = it
        }

        pendingViewModel.updateUserBatchError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }
    }

    private fun setupSpinner(batches: List<BatchesItem?>) {
        // Names are mapped one-to-one, so a spinner position indexes the same item in batches. A
        // null item shows as a null entry.
        val batchNames = batches.map { it?.name }
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, batchNames)
        requireView().findViewById<Spinner>(ViewIds.spBatches).adapter = adapter

        requireView().findViewById<Spinner>(ViewIds.spBatches).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // A null item, or one without _id, resets the selection to blank. The select
                    // button then shows the error instead of assigning.
                    selectedBatchId = batches[position]?._id ?: ""
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {}

            }
    }
}
