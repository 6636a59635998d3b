/*
 * Shows the parent link requests held in the activity-wide PendingRequestsViewModel and turns taps
 * into its actions. The fragment only observes: each new request list rebuilds the RecyclerView
 * adapter, and the loader swaps the progress bar with the list. Row clicks carry a flag and lead
 * to approve, reject, a batch picker for new students, or a details sheet. The header offers
 * approve-all and a filter sheet.
 */
package com.talnenia.connect.admin.views.pendingrequest.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchParentPendingRequests
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.pendingrequest.adapter.ParentPendingRequestAdapter
import com.talnenia.connect.admin.views.pendingrequest.viewmodel.PendingRequestsViewModel
import org.koin.android.viewmodel.ext.android.sharedViewModel

/**
 * Parents waiting to be linked to a student. Accepting a link for a new student first asks for the
 * batch to put the student in; an existing student's link is approved at once.
 */
class ParentPendingRequestsFragment : Fragment() {
    /**
     * sharedViewModel gives the activity-scoped instance, so other fragments of this activity that
     * ask for it the same way share its lists and filters.
     */
    private val pendingViewModel: PendingRequestsViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_parent_pending_requests, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties the observers to the view, so they do not pile up
        // when the view is recreated.
        pendingViewModel.parentPendingRequests.observe(viewLifecycleOwner) { setupRV(it) }
        pendingViewModel.parentPendingRequestsLoader.observe(viewLifecycleOwner) {
            // While loading, the progress bar shows and the list is removed from layout; both flip
            // back when the loader turns false.
            requireView().findViewById<ProgressBar>(ViewIds.pbRequests).isVisible = it
            requireView().findViewById<RecyclerView>(ViewIds.rvRequests).isGone = it
        }
        requireView().findViewById<MaterialButton>(ViewIds.btnApproveAll).setOnClickListener {
            // Only approveAll = true is passed, so the id arguments stay at their empty defaults.
            pendingViewModel.approveParentPendingRequest(approveAll = true)
        }
        requireView().findViewById<ImageButton>(ViewIds.ibFilter).setOnClickListener {
            // The sheet opens with the current pending filter, or 0 (all) when none has been set
            // yet.
            PendingParentFilterFragment.newInstance(pendingViewModel.parentPendingFilter.value ?: 0)
                .show(requireActivity().supportFragmentManager, "filter")
        }
    }

    private fun setupRV(requests: List<RespFetchParentPendingRequests>) {
        // An empty list shows the no-items view; the empty adapter is still set below.
        requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).isVisible = requests.isEmpty()
        requireView().findViewById<RecyclerView>(ViewIds.rvRequests).adapter =
            ParentPendingRequestAdapter(requests, true, object : DualEventListeners {
                // 1 accept, 2 reject, 4 details
                override fun click(pos: Int, flag: Int) {
                    val request = requests[pos]
                    when (flag) {
                        // The type check ignores case. Any other value, including null, counts as
                        // an existing student and is approved at once.
                        1 -> if (request.studentType.equals("new", true)) {
                            ParentPendingBatchSelectFragment.newInstance(request.userId ?: "")
                                .show(requireActivity().supportFragmentManager, "batch")
                        } else {
                            pendingViewModel.approveParentPendingRequest(request.parentId ?: "", request.userId ?: "")
                        }
                        2 -> pendingViewModel.rejectParentPendingRequest(request.parentId ?: "", request.userId ?: "")
                        // Missing details are shown as "-"; flag 3 or any other unlisted flag does
                        // nothing.
                        4 -> PendingParentDetailsFragment.newInstance(
                            request.parentName ?: "-", request.parentPhone ?: "-",
                            request.userName ?: "-", request.userPhone ?: "-"
                        ).show(requireActivity().supportFragmentManager, "Details")
                    }
                }
            })
    }
}
