/*
 * Shows an injected DoubtsViewModel's doubts, with subject and answered state sent to the server
 * and the chapter filter applied here. Filters are read from Prefs when the view is created and
 * when the pager marks the page visible. While started, they also arrive through EventBus filter
 * and clear events. Each load shows the progress bar, and a result or an error hides it.
 */
package com.talnenia.connect.views.doubt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.utils.events.ClearFilterEvent
import com.talnenia.connect.utils.events.DoubtsFilterEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * The "Browse Doubts" tab: the organisation's doubts, narrowed by the subject, chapter and answered or not picked in
 * FilterDoubtsBottomSheet (kept in Prefs "subject_filter" / "chapter_filter" / "sortfilter"); a row opens the doubt's
 * answers.
 */
class BrowseDoubtsFragment : Fragment() {
    private val doubtsViewModel: DoubtsViewModel by inject()
    /**
     * The server is not asked for a chapter, so it is kept here and applied to every list that
     * arrives.
     */
    private var chapter = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_browse_doubts, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rvBrowseDoubts).layoutManager = LinearLayoutManager(context)
        // Tied to the view's lifecycle. A recreated view gets the last list again, filtered by the
        // current chapter.
        doubtsViewModel.allDoubtsBySubject().observe(viewLifecycleOwner) { show(it) }
        doubtsViewModel.subjectError().observe(viewLifecycleOwner) {
            view.findViewById<ProgressBar>(R.id.pbBrowseDoubts).visibility = View.GONE
            // The error text replaces the "no doubts" text in the same view.
            view.findViewById<TextView>(R.id.tvNoBrowseDoubts).text = it
            view.findViewById<TextView>(R.id.tvNoBrowseDoubts).visibility = View.VISIBLE
        }
        view.findViewById<View>(R.id.btFilterDoubts).setOnClickListener {
            FilterDoubtsBottomSheet().show(childFragmentManager, "filter")
        }
        // Read before the first load so that load's result is already filtered by chapter.
        chapter = Prefs.getString("chapter_filter", "")
        load(Prefs.getString("subject_filter", ""), Prefs.getString("sortfilter", ""))
    }

    /** answered: "1" answered doubts, "2" unanswered ones, else all. */
    private fun load(subject: String, answered: String) {
        requireView().findViewById<ProgressBar>(R.id.pbBrowseDoubts).visibility = View.VISIBLE
        // A blank subject is sent as "all_doubts".
        doubtsViewModel.getAllDoubtsBySubject(if (subject.isBlank()) "all_doubts" else subject, answered)
    }

    private fun show(doubts: List<Doubt>) {
        // Exact, case-sensitive match: with chapter "Optics", only doubts whose chapter is exactly
        // "Optics" remain.
        val list = if (chapter.isBlank()) doubts else doubts.filter { it.chapter == chapter }
        requireView().findViewById<ProgressBar>(R.id.pbBrowseDoubts).visibility = View.GONE
        // Checked after the chapter filter, so a server list with no doubts in that chapter still
        // shows the empty text.
        requireView().findViewById<TextView>(R.id.tvNoBrowseDoubts).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvBrowseDoubts).adapter = NewAskedDoubtsAdapter(requireContext(), list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DoubtsFilterEvent) {
        // The event's values are not written to Prefs here, so a later reload from
        // setUserVisibleHint uses whatever Prefs holds.
        chapter = event.chapt
        load(event.sub, event.ques)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ClearFilterEvent) {
        // Prefs is cleared as well, so later reloads from the visibility hint also run unfiltered.
        Prefs.putString("subject_filter", "")
        Prefs.putString("chapter_filter", "")
        Prefs.putString("sortfilter", "")
        chapter = ""
        load("", "")
    }

    /** The doubts pager (FragmentPagerItemAdapter) marks the page shown; the doubts are fetched again then. */
    @Deprecated("kept while the doubts pager shows its pages through this hint")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can come before the view exists, and load's requireView would throw then.
        // chapter is not re-read here and keeps its current value.
        if (isVisibleToUser && view != null) load(Prefs.getString("subject_filter", ""), Prefs.getString("sortfilter", ""))
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so filter events posted while stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
