/*
 * Shows a bottom sheet listing batch filters for either pending or rejected student requests,
 * chosen by the type string passed to newInstance. onCreate reads the type. onViewCreated then
 * wires the buttons and starts observing the matching filter list on the shared
 * PendingRequestsViewModel, rebuilding the list view whenever that list changes. Apply and Clear
 * both call applyFilters with group code 1 for pending or 2 for rejected, and then dismiss the
 * sheet.
 */
package com.talnenia.connect.admin.views.pendingrequest.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.pendingrequest.RespFetchStudentPendingRequests
import com.talnenia.connect.admin.views.pendingrequest.adapter.PendingBatchFilterAdapter
import com.talnenia.connect.admin.views.pendingrequest.viewmodel.PendingRequestsViewModel
import org.koin.android.viewmodel.ext.android.sharedViewModel

class PendingStudentFilterFragment : RoundedBottomSheetDialogFragment() {

    private val pendingViewModel: PendingRequestsViewModel by sharedViewModel()

    /**
     * Only "pending" and "rejected" are handled. Any other value, including the empty default,
     * shows no list and leaves both buttons doing nothing but dismiss.
     */
    private var type = ""

    companion object {
        private const val TYPE = "type"

        fun newInstance(type: String) = PendingStudentFilterFragment().apply {
            arguments = bundleOf(TYPE to type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments?.getString(TYPE) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_pending_student_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismiss() }
        // Apply and Clear send the same group code and differ only in the boolean, which is false
        // here and true in Clear.
        requireView().findViewById<MaterialButton>(ViewIds.btnApply).setOnClickListener {
            if (type == "pending") {
                pendingViewModel.applyFilters(1, false)
            } else if (type == "rejected") {
                pendingViewModel.applyFilters(2, false)
            }

            dismiss()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnClear).setOnClickListener {
            if (type == "pending") {
                pendingViewModel.applyFilters(1, true)
            } else if (type == "rejected") {
                pendingViewModel.applyFilters(2, true)
            }
            dismiss()
        }
    }

    private fun setupObservers() {
        if (type == "pending") {
            // Observing with viewLifecycleOwner ties the subscription to this view, so it stops
            // when the view is destroyed. A null list is shown as empty.
            pendingViewModel.pendingStudentsFilters.observe(viewLifecycleOwner) { items ->
                setupRV(items ?: emptyList())
            }
        } else if (type == "rejected") {
            pendingViewModel.rejectedStudentsFilters.observe(viewLifecycleOwner) { items ->
                setupRV(items ?: emptyList())
            }
        }
    }

    private fun setupRV(items: List<RespFetchStudentPendingRequests.PendingBatchFilter>) {
        // Every emission builds a new adapter over the given items instead of updating the
        // existing one.
        requireView().findViewById<RecyclerView>(ViewIds.rvFilters).adapter = PendingBatchFilterAdapter(items)
    }

}
