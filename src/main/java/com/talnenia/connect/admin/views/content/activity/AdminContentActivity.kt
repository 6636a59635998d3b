/*
 * Shows the content folders of one batch, picked from a spinner, and opens screens and dialogs to
 * add, edit or delete them. onCreate reads the saved role to choose which batch list to load, and
 * the batch observers fill the spinner and request folders for the selected batch.
 * setupRecyclerView shows each folder response and points the shared companion hook at this
 * activity's dialog handlers. Edit and delete requests come back as EventBus events, which are
 * received only between onStart and onStop. A delete response, and every resume after a batch has
 * been chosen, loads the folders again.
 */
package com.talnenia.connect.admin.views.content.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.google.android.material.card.MaterialCardView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.content.ReqFolderDelete
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.content.adapter.ContentFolderAdapter
import com.talnenia.connect.admin.views.content.fragment.ContentDeleteConfirmationFragment
import com.talnenia.connect.admin.views.content.fragment.ContentFolderActionFragment
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.model.content.ReqBatchWiseContent
import com.talnenia.connect.model.content.RespBatchWiseContent
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FolderDeleteEvent
import com.talnenia.connect.utils.events.FolderEditEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * Admin Content Activity
 * Lists the content folders of the selected batch and lets the user add, edit and delete them.
 */
class AdminContentActivity : AppCompatActivity() {

    companion object {
        /**
         * This is static and shared by every instance. Reading it before the first
         * setupRecyclerView call throws UninitializedPropertyAccessException.
         */
        lateinit var contentActionInterface: ContentActionInterface

        /**
         * This no-op handler replaces the shared hook in onDestroy, so the static field stops
         * calling into a destroyed activity's fragment manager.
         */
        private val noFolderActions = object : ContentActionInterface {
            override fun onAction(folder: RespBatchWiseContent) {}
            override fun onDeleteConfirmation(folderID: String) {}
        }
    }

    /**
     * Remembers the handler this instance installed, so onDestroy resets the shared hook only if
     * no other instance has replaced it since.
     */
    private var folderActions: ContentActionInterface? = null

    private val contentViewModel: ContentViewModel by inject()
    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()

    private var batchAdapter: ArrayAdapter<String>? = null
    var batchList: ArrayList<BatchesItem>? = null
    /**
     * This stays empty until a batch list arrives, and onResume uses that to skip fetching
     * folders.
     */
    var selectedBatchID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_content)

        setupUI()

        // Role 2 fetches all batches of the org, role 3 only the faculty's batches
        val role = Prefs.getInt("user_role", 2)
        // A missing preference counts as role 2. Any role other than 2 or 3 loads no batches, so
        // the spinner stays empty and no folders are fetched.
        when (role) {
            2 -> callBatchesAPI()
            3 -> callFetchFacultyBatchesAPI()
        }

        // Error observer
        batchViewModel
            .batchError()
            .observe(
                this,
                {
                    utils.showError("Some error occurred")
                }
            )

        batchViewModel.getOrgBatches().observe(
            this,
            { respOrgBatches ->
                respOrgBatches?.let { orgBatches ->
                    batchList = ArrayList()
                    batchList = orgBatches.batches as ArrayList<BatchesItem>?
                    val batchNamesList: ArrayList<String> = arrayListOf()

                    // Only batches that are not deleted
                    val newList = (batchList ?: emptyList<BatchesItem>()).filter { it.deletedAt.isNullOrBlank() }
                    // With no undeleted batches, the spinner and folder list are left as they
                    // were.
                    if (newList.isNotEmpty()) {
                        (0 until newList.size).forEach {
                            // A non-deleted batch with a null name throws a NullPointerException
                            // here.
                            batchNamesList.add(newList[it].name!!)
                        }
                        // The first visible batch becomes the default selection, which is used for
                        // the fetch at the end of this block.
                        newList[0]._id?.let { selectedBatchID = it }
                        batchAdapter = ArrayAdapter(
                            this,
                            android.R.layout.simple_spinner_item,
                            batchNamesList
                        )
                        batchAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(com.connect.talnenia.R.id.spContentBatches).adapter = batchAdapter
                        findViewById<Spinner>(com.connect.talnenia.R.id.spContentBatches).onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // If the chosen batch has a null _id, selectedBatchID keeps
                                    // its previous value, so the previous batch is fetched again.
                                    newList[position]._id?.let { selectedBatchID = it }
                                    callFetchContentFoldersAPI(selectedBatchID)
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {
                                }
                            }

                        // Call content folder API
                        callFetchContentFoldersAPI(selectedBatchID)
                    }
                }
            }
        )

        batchViewModel.getFacultyBatches().observe(
            this,
            { respFacultyBatches ->
                respFacultyBatches?.let { facultyBatches ->
                    val batchNamesList: ArrayList<String> = arrayListOf()
                    if (facultyBatches.isNotEmpty()) {
                        // Rebuilds batchList with only name and id, in the same order as the
                        // spinner names. That is why position indexes batchList directly here.
                        batchList = ArrayList()
                        facultyBatches.forEach { facultyModel ->
                            batchList!!.add(
                                BatchesItem(
                                    name = facultyModel.name,
                                    _id = facultyModel.id
                                )
                            )
                            // A null faculty batch name appears as a blank spinner entry.
                            batchNamesList.add(facultyModel.name ?: "")
                        }
                        batchList?.let {
                            it[0]._id?.let { id ->
                                selectedBatchID = id
                            }
                        }
                        batchAdapter = ArrayAdapter(
                            this,
                            android.R.layout.simple_spinner_item,
                            batchNamesList
                        )
                        batchAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(com.connect.talnenia.R.id.spContentBatches).adapter = batchAdapter
                        findViewById<Spinner>(com.connect.talnenia.R.id.spContentBatches).onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // get throws IndexOutOfBoundsException if position is beyond
                                    // batchList.
                                    batchList?.get(position)?._id?.let { selectedBatchID = it }
                                    callFetchContentFoldersAPI(selectedBatchID)
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {
                                }
                            }

                        // Call content folder API
                        callFetchContentFoldersAPI(selectedBatchID)
                    }
                }
            }
        )

        contentViewModel.batchWiseContent().observe(
            this,
            { resList ->
                if (resList != null) {
                    // A null result is ignored. An empty list shows the no-items view instead.
                    setupRecyclerView(resList)
                }
            }
        )

        // Delete response observer
        contentViewModel.deleteFolderResponse().observe(
            this,
            {folderRes->
                if (folderRes != null) {
                    // Shows the server's message, then reloads the folders of the currently
                    // selected batch so the deleted folder disappears.
                    Toast.makeText(this, folderRes.message, Toast.LENGTH_SHORT).show()

                    // Re-call content folder API
                    callFetchContentFoldersAPI(selectedBatchID)
                }
            }
        )

        // Error observer
        contentViewModel
            .contentError()
            .observe(
                this,
                {
                    // Shows the same fixed text whatever error value is emitted.
                    utils.showError("Some error occurred")
                }
            )
    }

    private fun setupUI() {
        // Toolbar
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar)
            .findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading)
            .text = getString(R.string.content_library)
        // Tapping anywhere on the toolbar calls the superclass back handling directly.
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar)
            .setOnClickListener { super.onBackPressed() }

        // Cd Add Content
        findViewById<MaterialCardView>(com.connect.talnenia.R.id.cdAddContent).setOnClickListener {
            val addContentIntent = Intent(this, AddContentFolderActivity::class.java)
            // The "add" mode sends no folder. The edit path in onMessage sends "edit" together
            // with the folder.
            addContentIntent.putExtra("mode", "add")
            startActivity(addContentIntent)
        }
    }

    /**
     * API to fetch batches in the org
     */
    private fun callBatchesAPI() {
        batchViewModel.fetchAllBatchesInOrg()
    }

    /**
     * API to fetch faculty batches
     */
    private fun callFetchFacultyBatchesAPI() {
        batchViewModel.fetchFacultyBatches()
    }

    /**
     * API to fetch content folders
     */
    fun callFetchContentFoldersAPI(batchId: String) {
        // Hides the list while loading. Only a later non-null response makes it visible again, so
        // after an error it stays hidden.
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvContentFolder).visibility = View.GONE
        contentViewModel.fetchBatchWiseContent(
            ReqBatchWiseContent(batchId)
        )
    }

    /**
     * API to delete content folder
     */
    private fun callDeleteFolderAPI(folderID: String) {
        // The organization id comes from preferences and is an empty string if it was never saved.
        contentViewModel.deleteFolder(
            ReqFolderDelete(
                folderID, Prefs.getString("my_organization", "")
            )
        )
    }

    private fun setupRecyclerView(folderList: List<RespBatchWiseContent>) {
        // The layout manager and the adapter are replaced on every response, not updated in place.
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvContentFolder).layoutManager =
            LinearLayoutManager(this)

        if (folderList.isEmpty()) {
            findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility = View.VISIBLE
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvContentFolder).visibility = View.GONE
        } else {
            val rvContentFolder = findViewById<RecyclerView>(com.connect.talnenia.R.id.rvContentFolder)
            rvContentFolder.visibility = View.VISIBLE
            rvContentFolder.adapter = ContentFolderAdapter(folderList, this)
            findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility = View.GONE
        }

        // Content Folder Action Interface
        contentActionInterface = object : ContentActionInterface {
            override fun onAction(folder: RespBatchWiseContent) {
                ContentFolderActionFragment(folder).show(
                    supportFragmentManager, "Content Action"
                )
            }

            override fun onDeleteConfirmation(folderID: String) {
                ContentDeleteConfirmationFragment(folderID).show(
                    supportFragmentManager, "Content Delete"
                )
            }
        }
        // Remembered so that onDestroy can tell whether the shared hook still belongs to this
        // instance.
        folderActions = contentActionInterface
    }

//  --------------------------------------- EVENT BUS -----------------------------------------//

    /**
     * Redirect to Add Content Folder page in edit mode
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: FolderEditEvent) {
        // Runs on the main thread. The folder from the event is passed so the add screen opens
        // pre-filled in edit mode.
        val addContentIntent = Intent(this, AddContentFolderActivity::class.java)
        addContentIntent.putExtra("mode", "edit")
        addContentIntent.putExtra("folder", event.folder)
        startActivity(addContentIntent)
    }

    /**
     * Call Delete Folder API
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: FolderDeleteEvent) {
        // The server's answer arrives through the deleteFolderResponse observer set up in
        // onCreate.
        callDeleteFolderAPI(event.folderID)
    }

//  --------------------------------------- EVENT BUS -----------------------------------------//

    override fun onStart() {
        super.onStart()
        // Registration follows the visible lifetime. Events posted while this activity is stopped,
        // for example behind AddContentFolderActivity, are not delivered to it. Pairing register
        // with unregister in onStop avoids registering twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // This reloads folders each time the user returns, for example from the add or edit
        // screen. On the first resume after onCreate the ID is still blank, so the batch observers
        // trigger the first fetch instead.
        if (selectedBatchID.isNotBlank()) {
            // Re-call content folder API
            callFetchContentFoldersAPI(selectedBatchID)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both view models are released here, at the end of the activity's life.
        batchViewModel.disposeElements()
        contentViewModel.disposeElements()
        folderActions?.let {
            // Uses an identity comparison, so a hook installed later by another instance is left
            // in place.
            if (contentActionInterface === it) {
                contentActionInterface = noFolderActions
            }
        }
        folderActions = null
    }

    /**
     * Actions on a content folder item
     */
    interface ContentActionInterface {
        /**
         * The setupRecyclerView implementation opens ContentFolderActionFragment for the given
         * folder.
         */
        fun onAction(folder: RespBatchWiseContent)
        /**
         * The setupRecyclerView implementation opens ContentDeleteConfirmationFragment with the
         * folder's ID.
         */
        fun onDeleteConfirmation(folderID: String)
    }
}
