/*
 * Lists the institute's batches with a search field, and for each batch it opens the parents
 * template download, uploads a picked file as the batch's parent list, or opens manual entry of
 * one parent. The ViewModel's batch list, loaders and errors are observed in onCreate, which then
 * starts the batch fetch. An upload takes two steps: the tapped batch id is kept in uploadBatchId
 * and the system picker opens, then the picker's result reads the file and hands it to the
 * ViewModel with that id.
 */
package com.talnenia.connect.admin.views.parent.bulkupload.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation.Batche
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.parent.bulkupload.adapter.AdminBulkUploadParentAdapter
import com.talnenia.connect.admin.views.parent.bulkupload.fragment.ParentBulkUploadDownloadInfoFragment
import com.talnenia.connect.admin.views.parent.bulkupload.viewmodel.BulkUploadParentsViewModel
import com.talnenia.connect.admin.views.parent.bulkupload.viewmodel.searchBatch
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The institute's batches, each with: download the parents template (1), upload the filled-in list (2),
 * or add one parent by hand to a student of the batch (3).
 */
class BulkUploadParentsActivity : AppCompatActivity() {
    private val bulkUploadViewModel by viewModel<BulkUploadParentsViewModel>()
    private val utils by inject<Utils>()
    /**
     * The batch id of the pending upload, saved and restored because the picker result can arrive
     * in a recreated instance of this activity.
     */
    private var uploadBatchId = ""

    /**
     * Registered as a property so it exists before the activity starts, as activity-result
     * registration requires; a null uri means nothing was picked.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@registerForActivityResult
        // The whole file is read into memory; if the resolver gives no stream, the upload is
        // skipped.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@registerForActivityResult
        bulkUploadViewModel.uploadParents(uploadBatchId, uri.lastPathSegment ?: "parents.csv", bytes)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the batch id in onCreate, ahead of any picker result, so an upload started
        // before a recreation still targets the right batch.
        uploadBatchId = savedInstanceState?.getString("uploadBatchId") ?: ""
        setContentView(R.layout.activity_bulk_upload_parents)
        findViewById<View>(ViewIds.admin_parent_toolbar).apply {
            findViewById<TextView>(ViewIds.tvHeading).text = "Add parents"
            findViewById<ImageButton>(ViewIds.ibBack).setOnClickListener { onBackPressed() }
        }
        findViewById<EditText>(ViewIds.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = bulkUploadViewModel.searchBatch(s.toString())
        })
        // A null list is shown as empty.
        bulkUploadViewModel.batchList.observe(this) { setupRV(it ?: emptyList()) }
        bulkUploadViewModel.batchListLoader.observe(this) {
            findViewById<ProgressBar>(ViewIds.pb).visibility = if (it) View.VISIBLE else View.GONE
        }
        bulkUploadViewModel.batchListError.observe(this) { utils.showError(it) }
        // This and the batch loader drive the same progress bar, so the most recent value from
        // either decides whether it shows.
        bulkUploadViewModel.uploadLoader.observe(this) {
            findViewById<ProgressBar>(ViewIds.pb).visibility = if (it) View.VISIBLE else View.GONE
        }
        bulkUploadViewModel.uploadResponse.observe(this) { utils.showMessage(it.message ?: "") }
        bulkUploadViewModel.uploadError.observe(this) { utils.showError(it) }
        bulkUploadViewModel.fetchActiveBatches()
    }

    private fun setupRV(batches: List<Batche>) {
        findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = if (batches.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(ViewIds.rvBatches).apply {
            // A new layout manager and adapter are made on each call, so the list is rebuilt from
            // the given batches every time.
            layoutManager = LinearLayoutManager(this@BulkUploadParentsActivity)
            adapter = AdminBulkUploadParentAdapter(batches, object : DualEventListeners {
                override fun click(pos: Int, flag: Int) {
                    val batchId = batches[pos]._id ?: ""
                    when (flag) {
                        // Flag 1: the download address is the Retrofit base URL followed by the
                        // template path, with the batch id as the batchId query value.
                        1 -> ParentBulkUploadDownloadInfoFragment.newInstance(
                            ApiUtils.getRetrofit().baseUrl().toString() + "parent-relation/admin/parents/template?batchId=$batchId"
                        ).show(supportFragmentManager, "BulkUploadInfo")
                        2 -> {
                            uploadBatchId = batchId
                            pickFile.launch("*/*")
                        }
                        // Flag 3 passes the id under the extra key batchID; any other flag does
                        // nothing.
                        3 -> startActivity(Intent(this@BulkUploadParentsActivity, AddParentManuallyActivity::class.java)
                            .putExtra("batchID", batchId))
                    }
                }
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("uploadBatchId", uploadBatchId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Requests are cleared only when the activity is really going away; during a rotation the
        // ViewModel survives and its pending requests keep running.
        if (!isChangingConfigurations) bulkUploadViewModel.disposeElements()
    }
}
