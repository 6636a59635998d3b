/*
 * Lists the batches passed in as arguments that have no deletion date, with a search box that
 * filters them by name. The list arrives as JSON in the arguments bundle and is parsed lazily when
 * onViewCreated first reads it. onViewCreated keeps the deleted batches in deletedBatchesList and
 * then attaches the search listener, so every later text change rebuilds the shown list from that
 * list. setupRecyclerView is the one place that switches between the progress bar, the list and
 * the no-items layout.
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
import com.connect.talnenia.R.id.etSearchDeletedBatch
import com.connect.talnenia.R.id.llNoItemError
import com.connect.talnenia.R.id.pbDeletedBatches
import com.connect.talnenia.R.id.rvBatchesDeleted
import com.google.gson.Gson
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.views.batch.BatchType
import com.talnenia.connect.admin.views.batch.adapter.BatchAdapter
import com.talnenia.connect.utils.jsonArgument
import java.util.Locale

class DeletedBatchesFragment() : Fragment() {
    /**
     * Read through jsonArgument under the key that the secondary constructor sets. Because it is
     * lazy, parsing happens on first access in getDeletedBatchData, not when the fragment is
     * built.
     */
    private val batchList: List<RespBatchesInOrganisation.Batche> by lazy {
        jsonArgument<List<RespBatchesInOrganisation.Batche>>("batchList")
    }
    private lateinit var viewContext: Context
    /**
     * Holds the batches kept by getDeletedBatchData. Search filters this list, not batchList.
     */
    private var deletedBatchesList = ArrayList<RespBatchesInOrganisation.Batche>()
    private var filteredList = ArrayList<RespBatchesInOrganisation.Batche>()

    /**
     * Puts the list in arguments as a JSON string instead of a field, so a fragment rebuilt
     * through the no-argument constructor can still read it.
     */
    constructor(batchList: List<RespBatchesInOrganisation.Batche>) : this() {
        arguments = bundleOf("batchList" to Gson().toJson(batchList))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deleted_batches, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewContext = view.context

        getDeletedBatchData()
        setupSearch()
    }

    /**
     * Keeps only batches whose deletedAt is neither null nor blank. On an empty batchList,
     * setupRecyclerView is never called and the views keep their layout state.
     */
    private fun getDeletedBatchData(){
        if (batchList.isNotEmpty()){
            for (batch in batchList){
                if (!batch.deletedAt.isNullOrBlank()){
                    deletedBatchesList.add(batch)
                }
            }
            setupRecyclerView(deletedBatchesList)
        }
    }

    private fun setupSearch(){
        requireView().findViewById<EditText>(etSearchDeletedBatch).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Does a case-insensitive substring match under Locale.ROOT: typing "math" keeps a
            // batch named "Maths 101". Each change builds a new adapter, and the !! means a batch
            // with a null name throws here.
            override fun onTextChanged(enteredText: CharSequence?, p1: Int, p2: Int, p3: Int) {
                filteredList = ArrayList()
                if (enteredText!= ""){
                    for (batch in deletedBatchesList){
                        if (batch.name!!.lowercase(Locale.ROOT).contains(enteredText.toString().lowercase(Locale.ROOT))){
                            filteredList.add(batch)
                        }
                    }
                    setupRecyclerView(filteredList)
                }else{
                    filteredList = deletedBatchesList
                    setupRecyclerView(filteredList)
                }

            }

            override fun afterTextChanged(p0: Editable?) {}
        })
    }

    /**
     * Hides the progress bar first. It then shows the list with a fresh DELETED-type adapter, or
     * the no-item layout when list is empty, as after a search with no match.
     */
    private fun setupRecyclerView(list: List<RespBatchesInOrganisation.Batche>){
        requireView().findViewById<ProgressBar>(pbDeletedBatches).visibility = View.GONE
        if (list.isEmpty()){
            requireView().findViewById<RecyclerView>(rvBatchesDeleted).visibility = View.GONE
            requireView().findViewById<LinearLayout>(llNoItemError).visibility = View.VISIBLE
        }else{
            val adapter = BatchAdapter(list, BatchType.DELETED)
            requireView().findViewById<RecyclerView>(rvBatchesDeleted).adapter = adapter
            requireView().findViewById<RecyclerView>(rvBatchesDeleted).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(llNoItemError).visibility = View.GONE
        }
    }
}
