/*
 * Shows the doubts the student has asked, using a DoubtsViewModel obtained through Koin.
 * onViewCreated ties the observers to the view lifecycle and then requests the doubts. Each result
 * rebuilds the list adapter and shows or hides the no_doubts view. When the pager marks the page
 * as visible, the doubts are requested again.
 */
package com.talnenia.connect.ui.parent.doubts.mydoubts

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.answerdoubt.AnswerDoubtActivity
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter.PersonalDoubtsAdapter
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/** The "MY DOUBTS" page: the doubts the student asked; a tap opens the doubt with its answers. */
class MyDoubtsFragment : Fragment() {
    /**
     * Obtained through Koin's inject() rather than a ViewModelProvider, so the instance's scope
     * depends on how Koin provides it.
     */
    private val doubtsViewModel: DoubtsViewModel by inject()
    private val imageHelper: ImageHelper by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_subject_doubt, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(ViewIds.doubts_recycler)
        list.layoutManager = LinearLayoutManager(requireContext())
        // Registered before fetchMyDoubts is called, so the result of this fetch reaches the
        // observer; the observer is removed when the view is destroyed.
        doubtsViewModel.myDoubtsData().observe(viewLifecycleOwner) { doubts ->
            view.findViewById<View>(ViewIds.no_doubts).visibility = if (doubts.isEmpty()) View.VISIBLE else View.GONE
            // Each result gets a new adapter over a mutable copy of the list. A tap opens
            // AnswerDoubtActivity with the doubt's id under the extra "VENUE_NAME".
            list.adapter = PersonalDoubtsAdapter(doubts.toMutableList(), doubtsViewModel, imageHelper) { doubt ->
                startActivity(Intent(requireContext(), AnswerDoubtActivity::class.java).putExtra("VENUE_NAME", doubt.getId()))
            }
        }
        // Errors from any request of this view model are shown here, not only those from
        // fetchMyDoubts.
        doubtsViewModel.subjectError().observe(viewLifecycleOwner) { utils.showError(it) }
        doubtsViewModel.fetchMyDoubts()
    }

    /** The doubts pager (FragmentPagerItemAdapter) marks the page shown; the doubts are fetched again then. */
    @Deprecated("kept while the doubts pager shows its pages through this hint")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The view check skips hints that arrive before the view exists, since onViewCreated does
        // the first fetch itself. Every later showing of the page fetches again.
        if (isVisibleToUser && view != null) doubtsViewModel.fetchMyDoubts()
    }
}
