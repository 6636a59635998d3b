/*
 * Shows the batches from the arguments whose deletedAt is null or blank, that is, batches not
 * marked deleted, and lets the user narrow them by name. The batches are sent as a JSON argument
 * and decoded lazily during onViewCreated. That method first collects the kept batches into
 * batchesList, then installs a TextWatcher whose onTextChanged re-filters batchesList on each
 * edit. Each result goes through setupRecyclerView, which hides the progress bar and shows either
 * the list or the empty-state layout.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.etSearchRegisteredBatch
import com.connect.talnenia.R.id.llNoItemError
import com.connect.talnenia.R.id.pbRegisteredBatches
import com.connect.talnenia.R.id.rvBatchesRegistered
import com.google.gson.Gson
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.views.batch.BatchType
import com.talnenia.connect.admin.views.batch.adapter.BatchAdapter
import com.talnenia.connect.utils.jsonArgument
import java.util.Locale

class RegisteredBatchesFragment() : Fragment() {
    /**
     * Decoded by jsonArgument from the "batchList" key written in the secondary constructor. The
     * lazy delegate defers this until getBatchData first touches it.
     */
    private val batchList: List<RespBatchesInOrganisation.Batche> by lazy {
        jsonArgument<List<RespBatchesInOrganisation.Batche>>("batchList")
    }
    private lateinit var viewContext: Context
    /**
     * Holds the non-deleted batches that getBatchData collects. It is the source for every search.
     */
    private var batchesList = ArrayList<RespBatchesInOrganisation.Batche>()
    private var filteredList = ArrayList<RespBatchesInOrganisation.Batche>()

    /**
     * Serialising to JSON in arguments lets the list survive recreation, which goes through the
     * no-argument constructor.
     */
    constructor(batchList: List<RespBatchesInOrganisation.Batche>) : this() {
        arguments = bundleOf("batchList" to Gson().toJson(batchList))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_registered_batches, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewContext = view.context

        getBatchData()
        setupSearch()
    }

    /**
     * Keeps a batch only when deletedAt is null or blank, the reverse of the deleted screen's
     * test. If batchList is empty, nothing is displayed and the progress bar is not hidden here.
     */
    private fun getBatchData() {
        if (batchList.isNotEmpty()) {
            for (batch in batchList) {
                if (batch.deletedAt.isNullOrBlank()) {
                    batchesList.add(batch)
                }
            }
            setupRecyclerView(batchesList)
        }
    }

    private fun setupSearch() {
        requireView().findViewById<EditText>(etSearchRegisteredBatch)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                // Lowercases both sides with Locale.ROOT and tests containment, so "eng" matches
                // "English A". The !! requires every batch to have a non-null name. A new adapter
                // is set after each change.
                override fun onTextChanged(enteredText: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    filteredList = ArrayList()
                    if (enteredText != "") {
                        for (batch in batchesList) {
                            if (batch.name!!.lowercase(Locale.ROOT).contains(enteredText.toString().lowercase(Locale.ROOT))) {
                                filteredList.add(batch)
                            }
                        }
                        setupRecyclerView(filteredList)
                    } else {
                        filteredList = batchesList
                        setupRecyclerView(filteredList)
                    }

                }

                override fun afterTextChanged(p0: Editable?) {}
            })
    }

    /**
     * Always hides the progress bar. An empty list, for example a search with no hits, hides the
     * RecyclerView and shows llNoItemError. Otherwise it attaches a new REGISTERED-type
     * BatchAdapter and reverses the visibility.
     */
    private fun setupRecyclerView(list: List<RespBatchesInOrganisation.Batche>){
        requireView().findViewById<ProgressBar>(pbRegisteredBatches).visibility = View.GONE
        if (list.isEmpty()){
            requireView().findViewById<RecyclerView>(rvBatchesRegistered).visibility = View.GONE
            requireView().findViewById<LinearLayout>(llNoItemError).visibility = View.VISIBLE
        }else{
            val adapter = BatchAdapter(list, BatchType.REGISTERED)
            requireView().findViewById<RecyclerView>(rvBatchesRegistered).adapter = adapter
            requireView().findViewById<RecyclerView>(rvBatchesRegistered).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(llNoItemError).visibility = View.GONE
        }
    }
}
