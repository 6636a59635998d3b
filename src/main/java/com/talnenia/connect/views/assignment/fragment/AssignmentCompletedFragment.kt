/*
 * Shows a student's completed assignments in a list, or a no-items panel when there are none. The
 * one-argument constructor stores the list in the fragment's arguments Bundle, and the
 * completedList getter reads it back on each access. Because the data lives in the Bundle, it also
 * reaches instances the framework rebuilds through the empty constructor. After the layout is
 * inflated, onViewCreated hides the progress bar, then switches between the RecyclerView and the
 * empty panel depending on whether the list is empty.
 */
package com.talnenia.connect.views.assignment.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignment
import com.talnenia.connect.views.assignment.adapter.AssignmentCompletedAdapter

class AssignmentCompletedFragment() : Fragment() {
    /**
     * Not backed by a field: every read fetches the list from the arguments again.
     * requireArguments() throws if no Bundle was set, and !! throws if the key is absent, so the
     * fragment must first be built through the list constructor.
     */
    private val completedList: MutableList<RespFetchStudentAssignment.Completed>
        get() = requireArguments().getParcelableArrayList<RespFetchStudentAssignment.Completed>("completedList")!!

    /**
     * Copies into an ArrayList because putParcelableArrayList accepts only that type, and every
     * element must be Parcelable.
     */
    constructor(completedList: MutableList<RespFetchStudentAssignment.Completed>) : this() {
        arguments = Bundle().apply { putParcelableArrayList("completedList", ArrayList(completedList)) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_assignment_completed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The data is already in hand, so the spinner is hidden before either branch runs.
        requireView().findViewById<ProgressBar>(ViewIds.pb).visibility = View.GONE
        if (completedList.isEmpty()) {
            requireView().findViewById<RecyclerView>(ViewIds.rvAssignmentCompleted).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.rvAssignmentCompleted)
                    .layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(ViewIds.rvAssignmentCompleted).adapter = context?.let {
                // The adapter stays null when the fragment has no context at this point, and then
                // no rows are drawn.
                AssignmentCompletedAdapter(completedList, it)
            }
            requireView().findViewById<RecyclerView>(ViewIds.rvAssignmentCompleted)
                    .visibility = View.VISIBLE
        }
    }
}
