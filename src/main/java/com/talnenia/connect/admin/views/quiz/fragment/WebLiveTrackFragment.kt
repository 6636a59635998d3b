/*
 * Shows the students of a live quiz whose type is exactly "web", in the same way as the mobile
 * tab. The list comes back from a JSON argument, is filtered and copied, and fills a RecyclerView
 * through AdminLiveTrackAdapter.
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

class WebLiveTrackFragment() : Fragment() {
    /**
     * Decoded lazily from the "list" argument and first touched in onViewCreated, so the list
     * survives recreation through the empty constructor.
     */
    val list: List<StudentLive> by lazy {
        jsonArgument<List<StudentLive>>("list")
    }

    /**
     * Serializes the list to JSON under "list", the key the lazy property reads.
     */
    constructor(list: List<StudentLive>) : this() {
        arguments = bundleOf("list" to Gson().toJson(list))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_live_track, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setRv(list)
    }

    /**
     * Needs the view to exist, because requireView throws otherwise; the adapter is set only while
     * a context is attached.
     */
    fun setRv(list: List<StudentLive>) {
        val data = ArrayList<StudentLive>()
        for (i in list.indices){
            // Case-sensitive match, so entries with any other type, null included, pass the mobile
            // filter instead; each copy keeps only name, finished and type.
            if (list[i].type == "web"){
                val model = StudentLive()
                model.name = list[i].name
                model.finished = list[i].finished
                model.type = list[i].type
                data.add(model)
            }
        }

        if (data.isEmpty()){
            requireView().findViewById<LinearLayout>(ViewIds.llnoWebLiveTrack).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(ViewIds.llnoWebLiveTrack).visibility = View.GONE
        }

        requireView().findViewById<RecyclerView>(ViewIds.rvWebList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.rvWebList).adapter =
            context?.let { AdminLiveTrackAdapter(it,data) }
    }
}
