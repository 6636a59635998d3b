/*
 * Screen listing rejected parent requests, fed by the shared PendingRequestsViewModel. Observers
 * set in onViewCreated rebuild the RecyclerView adapter each time parentRejectedRequests changes,
 * and they toggle a progress bar from parentPendingRequestsLoader. A row click either restores one
 * request by its parent and user ids or opens PendingParentDetailsFragment. The header buttons
 * restore every request at once or open the filter sheet seeded with the current filter.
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

class ParentRejectedRequestsFragment : Fragment() {
    private val pendingViewModel: PendingRequestsViewModel by sharedViewModel()

    companion object {
        fun newInstance(): ParentRejectedRequestsFragment {
            return ParentRejectedRequestsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_parent_rejected_requests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()



        requireView().findViewById<MaterialButton>(ViewIds.btnRestoreAll).setOnClickListener {
            // Only the restoreAll flag is passed here. Which requests it covers is decided inside
            // the view model.
            pendingViewModel.restoreParentPendingRequest(restoreAll = true)
        }

        requireView().findViewById<ImageButton>(ViewIds.ibFilter).setOnClickListener {
            val filter = pendingViewModel.parentRejectedFilter.value
            // When no filter value has been set yet, the sheet opens with 4 as its starting value.
            PendingParentFilterFragment.newInstance(filter ?: 4).
            show(requireActivity().supportFragmentManager, "filter")
        }
    }

    private fun setupObservers() {
        pendingViewModel.parentRejectedRequests.observe(viewLifecycleOwner) {
            setupRV(it)
        }

        pendingViewModel.parentPendingRequestsLoader.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(ViewIds.pbRequests).isVisible = it
            // The list is hidden while the loader is true and shown again when it turns false.
            requireView().findViewById<RecyclerView>(ViewIds.rvRequests).isGone = it
        }
    }


    private fun setupRV(requests: List<RespFetchParentPendingRequests>) {
        // An empty list shows the no-items layout, and the RecyclerView still gets an adapter with
        // no rows.
        requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).isVisible = requests.isEmpty()
        // A new adapter is built for every emission, so the click handler indexes the same list
        // the rows were drawn from.
        requireView().findViewById<RecyclerView>(ViewIds.rvRequests).adapter = ParentPendingRequestAdapter(
            requests,
            false,
            object : DualEventListeners {
                override fun click(pos: Int, flag: Int) {
                    // flag 3 restores the request, flag 4 opens its details
                    if (flag == 3) {
                        // Missing ids are sent as empty strings; the call is still made.
                        pendingViewModel.restoreParentPendingRequest(
                            requests[pos].parentId?: "",
                            requests[pos].userId?: ""
                        )
                    } else if (flag == 4) {
                        // Missing fields are passed as "-", and the details sheet also shows "-"
                        // for blank values.
                        PendingParentDetailsFragment.newInstance(
                            requests[pos].parentName ?: "-",
                            requests[pos].parentPhone ?: "-",
                            requests[pos].userName ?: "-",
                            requests[pos].userPhone ?: "-"
                        ).show(requireActivity().supportFragmentManager, "Details")
                    }
                }

            })


    }
}
