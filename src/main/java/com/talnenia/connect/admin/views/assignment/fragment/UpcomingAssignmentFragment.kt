/*
 * Lists the upcoming part of a RespShowAssignment with AssignmentListAdapter and shows an
 * empty-state panel when that part has no entries. The response is kept as JSON in the arguments,
 * so a recreated instance built through the no-argument constructor reads the same data. It is
 * resolved lazily on first access, which happens in setRv once the view exists.
 */
package com.talnenia.connect.admin.views.assignment.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.Gson
import com.talnenia.connect.admin.model.assignment.RespShowAssignment
import com.talnenia.connect.admin.views.assignment.adapter.AssignmentListAdapter
import com.talnenia.connect.utils.jsonArgument

class UpcomingAssignmentFragment() : Fragment() {
    val respShowAssignment: RespShowAssignment by lazy {
        jsonArgument<RespShowAssignment>("respShowAssignment")
    }

    /**
     * This writes the JSON under the same key that the lazy property reads, so both keys must
     * match.
     */
    constructor(respShowAssignment: RespShowAssignment) : this() {
        arguments = bundleOf("respShowAssignment" to Gson().toJson(respShowAssignment))
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ongoing_assignment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setRv()
    }

    fun setRv() {
        // upcoming must be non-null, or this throws. An empty list shows llNoOngoingAssignment,
        // and the adapter is still set below, with zero rows.
        if (respShowAssignment.upcoming!!.isEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.llNoOngoingAssignment).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.llNoOngoingAssignment).visibility = View.GONE
        }
        requireView().findViewById<RecyclerView>(ViewIds.rvAssignmentsList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.rvAssignmentsList).adapter =
            context?.let { AssignmentListAdapter(it, respShowAssignment.upcoming, 1) }

    }
}
