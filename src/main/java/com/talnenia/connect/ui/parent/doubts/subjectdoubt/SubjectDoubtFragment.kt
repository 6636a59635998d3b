/*
 * Shows the doubts for one subject, chosen by the "subjectId" argument, in a vertical list. Once
 * the view exists, the fragment asks DoubtsViewModel to load that subject. It then observes two
 * LiveData streams for the view's lifetime: the doubt list, which either rebuilds the
 * DoubtsAdapter or shows the empty label, and errors, which go to Utils. A row tap is routed by
 * the doubt's sentry value, either to a dialog that offers to answer or to AnswerDoubtActivity.
 * Closing that dialog asks the view model to load the same subject again, and the refreshed list
 * arrives through the same observer.
 */
package com.talnenia.connect.ui.parent.doubts.subjectdoubt

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.doubts_recycler
import com.connect.talnenia.R.id.no_doubts
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.ui.parent.doubts.answerdoubt.AnswerDoubtActivity
import com.talnenia.connect.ui.parent.doubts.answerdoubt.answersheet.AnswerSheetFragment
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter.DoubtsAdapter
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class SubjectDoubtFragment : Fragment(){

    /**
     * Assigned only when a non-empty list arrives, and replaced by a fresh instance on each one;
     * it is read only right after that assignment.
     */
    private lateinit var doubtsAdapter: DoubtsAdapter
    /**
     * Koin resolves these lazily, on first access, not when the fragment is constructed.
     */
    private val imageHelper: ImageHelper by inject()

    private val doubtsViewModel: DoubtsViewModel by inject()

    private val utils: Utils by inject()



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_subject_doubt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because the setup calls requireView() and observes
        // with viewLifecycleOwner, and both need the view to exist.
        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {

        // Requires arguments to be set. When "subjectId" is absent, no load is requested here, but
        // the observers below are still attached.
        arguments!!.getString("subjectId")?.let {
            if (it.contentEquals("all_doubts")) {
                doubtsViewModel.getAllDoubtsBySubject("all_doubts")
            } else {
                doubtsViewModel.getAllDoubtsBySubject(it)
            }
        }

        // A null emission changes nothing. An empty list shows no_doubts and clears the rows. Each
        // non-empty emission hides no_doubts and builds a new adapter over a copy of the list.
        doubtsViewModel.allDoubtsBySubject().observe(viewLifecycleOwner, Observer { doubtsList ->
            when (doubtsList) {
                null -> {

                }
                else -> {
                    when {
                        doubtsList.isEmpty() -> {
                            requireView().findViewById<RegularTextView>(no_doubts).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(doubts_recycler).adapter = null

                        }
                        else -> {
                            doubtsAdapter = DoubtsAdapter(doubtsList.toMutableList(), doubtsViewModel, imageHelper) { doubt ->
                                Log.i("Doubtstatus",doubt.toString())
                                // Only a sentry value whose text is exactly "0" opens the answer
                                // prompt; any other value goes straight to the answers screen.
                                if(doubt.getMysentry().toString().contentEquals("0")){
                                    showDoubtSentryPopUp(doubtsViewModel, doubt)
                                }else{
                                    gotoReplyDoubtFragment(doubt)
                                }
                            }
                            // A new layout manager is set on every non-empty emission, so the
                            // scroll position held by the previous one is not kept.
                            requireView().findViewById<RecyclerView>(doubts_recycler).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                            requireView().findViewById<RecyclerView>(doubts_recycler).adapter = doubtsAdapter
                            requireView().findViewById<RegularTextView>(no_doubts).visibility = View.GONE

                        }
                    }
                }
            }
        })

        doubtsViewModel.subjectError().observe(viewLifecycleOwner, Observer {
            // Each error value is handed to Utils. Both observers use viewLifecycleOwner, so they
            // stop when this view is destroyed and are attached again when it is recreated.
            utils.showError(it!!)
        })

        requireView().findViewById<RecyclerView>(doubts_recycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
        })
    }


    /**
     * The user has given no answer to this doubt yet: offer to answer it, or to read the answers.
     * An answer sent from the sheet is stored through the view model's ask-doubt side.
     */
    private fun showDoubtSentryPopUp(viewModel: DoubtsViewModel, doubt: Doubt) {
        // Dismissal also follows either button as well as a cancel, so the list for this subject
        // is reloaded after every use of the dialog. The reload falls back to "all_doubts" when
        // the argument is missing.
        AlertDialog.Builder(requireContext())
            .setTitle(doubt.getTitle())
            .setMessage("Know the answer? Share it with your batch.")
            .setPositiveButton("Answer") { _, _ ->
                AnswerSheetFragment().newInstance(doubt.getId()).show(childFragmentManager, "answer_sheet")
            }
            .setNegativeButton("See answers") { _, _ -> gotoReplyDoubtFragment(doubt) }
            .setOnDismissListener { viewModel.getAllDoubtsBySubject(requireArguments().getString("subjectId") ?: "all_doubts") }
            .show()
    }

    /** Opens the doubt with its answers; the screen reads the doubt id under "VENUE_NAME". */
    private fun gotoReplyDoubtFragment(doubt: Doubt) {
        // The extra carries the doubt id, which is the only data the answers screen receives from
        // here.
        startActivity(Intent(requireContext(), AnswerDoubtActivity::class.java).putExtra("VENUE_NAME", doubt.getId()))
    }
}
