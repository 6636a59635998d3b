/*
 * Loads one kind of reference material for a sub-topic and lists it as tappable text rows. The
 * kind is the type property, which ContentVideosFragment overrides, so both screens share this
 * request and layout. onViewCreated sends subtopicId and type through deliver. An empty result or
 * an error shows tvNoReferences. onDestroyView hands the collected calls to cancelAll.
 */
package com.talnenia.connect.ui.parent.practice.referencefragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.retrofit.ApiUtils
import retrofit2.Call

/**
 * The content files of a sub-topic (argument "subtopic"), one row each; a tap opens the file's link.
 * ContentVideosFragment lists the videos the same way.
 */
open class ContentFragment : Fragment() {
    /**
     * Sent as the request's type field; a subclass changes which material is fetched by overriding
     * only this.
     */
    protected open val type = "content"
    private val calls = mutableListOf<Call<*>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_reference_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(ViewIds.llReferences)
        val empty = view.findViewById<TextView>(ViewIds.tvNoReferences)
        // A missing "subtopic" argument is sent as an empty id; requireArguments still throws if
        // no arguments bundle was set.
        ApiUtils.getUserService().getReferenceMaterial(bearer(), mapOf(
            "subtopicId" to requireArguments().getString("subtopic").orEmpty(), "type" to type
        )).deliver(calls, { items ->
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            items.forEach { item ->
                list.addView(TextView(requireContext()).apply {
                    text = item.title
                    setPadding(24, 24, 24, 24)
                    // Opens the item's url with ACTION_VIEW, leaving the choice of app to the
                    // system.
                    setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url))) }
                })
            }
        }, { message -> empty.text = message; empty.visibility = View.VISIBLE })
    }

    override fun onDestroyView() {
        // Cancelled at onDestroyView rather than onDestroy, because the callbacks write into this
        // view's rows.
        calls.cancelAll()
        super.onDestroyView()
    }
}
