/*
 * Shows the student requests awaiting a decision in a list and sends every user action to a view
 * model that Koin scopes to the hosting activity, so other fragments in that activity read and
 * write the same state. onViewCreated first registers observers bound to the view lifecycle. It
 * then wires the approve-all and reject-all buttons, the filter dialog and the search box. Each
 * list emission rebuilds the adapter through setupRV, and a separate loading flag switches between
 * the progress bar and the list.
 */
package com.talnenia.connect.admin.views.pendingrequest.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talnenia.connect.admin.model.pendingrequest.RespFetchStudentPendingRequests
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.pendingrequest.adapter.StudentPendingRequestAdapter
import com.talnenia.connect.admin.views.pendingrequest.viewmodel.PendingRequestsViewModel
import org.koin.android.viewmodel.ext.android.sharedViewModel

class StudentPendingRequestsFragment : Fragment() {
    /**
     * sharedViewModel returns the activity-scoped instance, so search text and actions set here
     * are visible to any other fragment of the same activity that asks for it.
     */
    private val pendingViewModel: PendingRequestsViewModel by sharedViewModel()

    companion object {
        fun newInstance() = StudentPendingRequestsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_student_pending_requests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are registered before the listeners. Because they use viewLifecycleOwner,
        // they are detached when the view is destroyed and added again on the next onViewCreated,
        // so callbacks are not duplicated.
        setupObservers()

        requireView().findViewById<MaterialButton>(ViewIds.btnApproveAll).setOnClickListener {
            // isAll = true asks the view model to act on the whole list instead of a single user
            // id.
            pendingViewModel.approveStudentPendingRequest(isAll = true)
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnRejectAll).setOnClickListener {
            pendingViewModel.rejectStudentPendingRequest(isAll = true)
        }

        requireView().findViewById<TextInputLayout>(ViewIds.tilSearch).setEndIconOnClickListener {
            // The "pending" key is passed to the filter dialog. The rejected screen opens the same
            // dialog with "rejected".
            PendingStudentFilterFragment.newInstance("pending")
                .show(requireActivity().supportFragmentManager, "Pending Filters")
        }

        requireView().findViewById<TextInputEditText>(ViewIds.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every keystroke and sends the whole current text. The other two
                // callbacks stay empty because only the resulting text is used.
                pendingViewModel.setPendingSearchText(s.toString())
            }
        })

    }

    private fun setupObservers() {
        // Each emission replaces the displayed list in full through setupRV.
        pendingViewModel.getStudentPendingRequests().observe(viewLifecycleOwner) { items ->
            setupRV(items)
        }

        pendingViewModel.getStudentPendingRequestsLoader().observe(viewLifecycleOwner) { loading ->
            requireView().findViewById<ProgressBar>(ViewIds.pbRequests).visibility = if (loading) View.VISIBLE else View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.rvRequests).visibility = if (loading) View.GONE else View.VISIBLE
        }
    }

    private fun setupRV(items: List<RespFetchStudentPendingRequests.PendingRequest>) {
        // The empty-state layout is shown only when the emitted list has no items. This is set
        // separately from the loading flag.
        requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<RecyclerView>(ViewIds.rvRequests).adapter =
            StudentPendingRequestAdapter(items, true, object : DualEventListeners {
                override fun click(position: Int, viewId: Int) {
                    // viewId 1 approves the user at position and 2 rejects that user. 4 opens the
                    // details dialog, and any other code is ignored.
                    when(viewId) {
                        1 -> pendingViewModel.approveStudentPendingRequest(items[position].userId ?: "")
                        2 -> pendingViewModel.rejectStudentPendingRequest(items[position].userId ?: "")
                        // A missing name, phone or email is shown as "-" in the details dialog.
                        4 -> PendingStudentDetailsFragment.newInstance(
                            items[position].userName ?: "-",
                            items[position].userPhone ?: "-",
                            items[position].userEmail ?: "-"
                        ).show(requireActivity().supportFragmentManager, "Details")
                    }
                }
            })
    }
}
