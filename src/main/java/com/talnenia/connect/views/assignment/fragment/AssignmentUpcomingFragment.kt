/*
 * Shows a student's upcoming assignments in a list, or a no-items panel when the list is empty.
 * The one-argument constructor places the list in the arguments Bundle, and the upcomingList
 * getter reads it back each time it is used. Because of that, fragments the framework recreates
 * through the empty constructor keep the same data. Once the view exists, onViewCreated removes
 * the progress bar and shows either the RecyclerView or the empty panel.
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
import com.talnenia.connect.views.assignment.adapter.AssignmentUpcomingAdapter

class AssignmentUpcomingFragment() : Fragment() {
    private val upcomingList: MutableList<RespFetchStudentAssignment.Upcoming>
        get() = requireArguments().getParcelableArrayList<RespFetchStudentAssignment.Upcoming>("upcomingList")!!

    constructor(upcomingList: MutableList<RespFetchStudentAssignment.Upcoming>) : this() {
        // putParcelableArrayList needs an ArrayList, hence the copy of the incoming list.
        arguments = Bundle().apply { putParcelableArrayList("upcomingList", ArrayList(upcomingList)) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_assignment_upcoming, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is available immediately, so loading ends as soon as the view is created.
        requireView().findViewById<ProgressBar>(ViewIds.pb).visibility = View.GONE
        if (upcomingList.isEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.rvAssignmentUpcoming).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.rvAssignmentUpcoming)
                    .layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(ViewIds.rvAssignmentUpcoming).adapter = context?.let {
                // Built only when a context exists; otherwise the RecyclerView is left with a null
                // adapter.
                AssignmentUpcomingAdapter(upcomingList, it)
            }
            requireView().findViewById<RecyclerView>(ViewIds.rvAssignmentUpcoming)
                    .visibility = View.VISIBLE
        }
    }
}
