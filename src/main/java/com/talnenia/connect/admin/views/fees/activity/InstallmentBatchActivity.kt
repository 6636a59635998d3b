/*
 * Lets an admin pick a batch for fee work. It reads the organisation id from Prefs under
 * "my_organization", defaulting to empty, and asks BatchViewModel to fetch that organisation's
 * batches. It then observes the result and lists only batches that have not been soft-deleted.
 */
package com.talnenia.connect.admin.views.fees.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisation
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.views.batch.BatchType
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.fees.adapter.BatchFeeAdapter

import org.koin.android.ext.android.inject

class InstallmentBatchActivity : AppCompatActivity() {
    private val batchViewModel: BatchViewModel by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installment_batch)
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            "Select Batch"
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // A missing preference yields an empty organisation id, which is still sent to the fetch.
        val org = ReqBatchesInOrganisation(Prefs.getString("my_organization", ""))
        batchViewModel.fetchAllBatchesInOrganisation(org)

        batchViewModel.getBatchesInOrganisation().observe(this, Observer {
            // When batches is null nothing is updated, so the progress bar stays visible and
            // neither the list nor the empty message appears.
            it.batches?.let { batch ->
                val mutableList = mutableListOf<RespBatchesInOrganisation.Batche>()
                for (i in batch.indices) {
                    // Batches with a deletedAt value are treated as deleted and left out. If all
                    // of them are deleted, this path leads to the empty-message state.
                    if (batch[i].deletedAt == null) mutableList.add(batch[i])
                }
                setupRecyclerView(mutableList)
            }


        })
    }

    /**
     * Hides the progress bar in both branches and then shows either the list or the llNoItemError
     * message, never both.
     */
    private fun setupRecyclerView(list: List<RespBatchesInOrganisation.Batche>) {
        findViewById<ProgressBar>(ViewIds.pbRegisteredBatches).visibility = View.GONE
        if (list.isEmpty()) {
            findViewById<RecyclerView>(ViewIds.rvBatchesRegistered).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.VISIBLE
        } else {
            // The adapter is built with BatchType.REGISTERED and is replaced on every emission.
            val adapter = BatchFeeAdapter(list, BatchType.REGISTERED)
            findViewById<RecyclerView>(ViewIds.rvBatchesRegistered).adapter = adapter
            findViewById<RecyclerView>(ViewIds.rvBatchesRegistered).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.GONE
        }
    }


}
