/*
 * Shows the students of a live quiz whose type is anything but "web". The list is restored from a
 * JSON fragment argument and fills a RecyclerView through AdminLiveTrackAdapter, and a placeholder
 * appears when no student remains.
 */
package com.talnenia.connect.admin.views.quiz.fragment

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
import com.talnenia.connect.admin.model.quiz.StudentLive
import com.talnenia.connect.admin.views.quiz.adapter.AdminLiveTrackAdapter
import com.talnenia.connect.utils.jsonArgument

class MobileLiveTrackFragment() : Fragment() {
    /**
     * Decoded from the "list" argument on first use, which happens in onViewCreated, so the list
     * is rebuilt from arguments after the fragment is recreated.
     */
    val list: List<StudentLive> by lazy {
        jsonArgument<List<StudentLive>>("list")
    }

    /**
     * Stores the list as JSON in arguments, which the framework keeps; recreation goes through the
     * empty constructor.
     */
    constructor(list: List<StudentLive>) : this() {
        arguments = bundleOf("list" to Gson().toJson(list))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_live_track, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setRv(list)

    }

    fun setRv(list: List<StudentLive>) {
        val data = ArrayList<StudentLive>()

        for (i in list.indices){
            // Keeps entries whose type differs from "web", null types included; each copy carries
            // only name, finished and type.
            if (list[i].type != "web"){
                val model = StudentLive()
                model.name = list[i].name
                model.finished = list[i].finished
                model.type = list[i].type
                data.add(model)
            }
        }

        // Toggles the no-data layout both ways, so it hides again when data is present.
        if (data.isEmpty()){
            requireView().findViewById<LinearLayout>(ViewIds.llnoMobileLiveTrack).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(ViewIds.llnoMobileLiveTrack).visibility = View.GONE
        }

        requireView().findViewById<RecyclerView>(ViewIds.rvMobileList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.rvMobileList).adapter = context?.let { AdminLiveTrackAdapter(it, data) }
    }
}
