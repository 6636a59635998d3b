/*
 * Lists rejected student requests and lets the admin restore them, one at a time or all together,
 * through the same activity-scoped view model used by the pending screen. After the observers are
 * attached, the restore-all button, the filter dialog and the search box are wired. Search text
 * goes to a separate rejected field, so it does not affect the pending search. Each emission of
 * the rejected list rebuilds the adapter.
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

class StudentRejectedRequestsFragment : Fragment() {
    /**
     * Resolved from the activity scope, so it is the same instance the pending screen uses.
     */
    private val pendingViewModel: PendingRequestsViewModel by sharedViewModel()

    companion object {
        fun newInstance() = StudentRejectedRequestsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_student_rejected_requests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()

        requireView().findViewById<MaterialButton>(ViewIds.btnRestoreAll).setOnClickListener {
            // isAll = true restores every rejected request in one call.
            pendingViewModel.restoreStudentPendingRequest(isAll = true)
        }

        requireView().findViewById<TextInputLayout>(ViewIds.tilSearch).setEndIconOnClickListener {
            // Opens the same filter dialog as the pending screen, but with the "rejected" key.
            PendingStudentFilterFragment.newInstance("rejected")
                .show(requireActivity().supportFragmentManager, "Rejected Filters")
        }

        requireView().findViewById<TextInputEditText>(ViewIds.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Updates only the rejected search text on each keystroke and leaves the pending
                // search as it was.
                pendingViewModel.setRejectedSearchText(s.toString())
            }
        })
    }

    private fun setupObservers() {
        pendingViewModel.getStudentRejectedRequests().observe(viewLifecycleOwner) { items ->
            setupRV(items)
        }

        // Observes the loader named for pending requests, so any load that sets that flag also
        // switches this screen to the progress bar.
        pendingViewModel.getStudentPendingRequestsLoader().observe(viewLifecycleOwner) { loading ->
            requireView().findViewById<ProgressBar>(ViewIds.pbRequests).visibility = if (loading) View.VISIBLE else View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.rvRequests).visibility = if (loading) View.GONE else View.VISIBLE
        }
    }

    private fun setupRV(items: List<RespFetchStudentPendingRequests.PendingRequest>) {
        // The empty-state layout appears only when the rejected list has no items.
        requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<RecyclerView>(ViewIds.rvRequests).adapter =
            StudentPendingRequestAdapter(items, false, object : DualEventListeners {
                override fun click(position: Int, viewId: Int) {
                    // Only viewId 3, which restores, and 4, which shows details, are handled.
                    // Codes 1 and 2 do nothing on this screen.
                    when(viewId) {
                        3 -> pendingViewModel.restoreStudentPendingRequest(items[position].userId ?: "")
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
