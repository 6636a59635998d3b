/*
 * Shows the video classes of one selected batch and lets the user add, edit or delete them.
 * onCreate picks the batch source from the stored user role, fills the batch spinner from the
 * result, and each selection, resume or finished delete calls callFetchVideoClassAPI, whose list
 * reaches setupRecyclerView through the videoBatches observer. Row options and delete confirmation
 * reach this activity through the companion interface, and edit and delete requests arrive as
 * EventBus events, delivered only between onStart and onStop. selectedBatchID is the state these
 * paths share.
 */
package com.talnenia.connect.admin.views.content.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R as ViewIds
import com.google.android.material.card.MaterialCardView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.content.ReqDeleteClass
import com.talnenia.connect.admin.model.content.ReqFetchVideoBatch
import com.talnenia.connect.admin.model.content.RespFetchVideoBatch
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.content.adapter.VideoContentFolderAdapter
import com.talnenia.connect.admin.views.content.fragment.ContentDeleteConfirmationFragment
import com.talnenia.connect.admin.views.content.fragment.VideoClassActionFragment
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FolderDeleteEvent
import com.talnenia.connect.utils.events.VideoClassEditEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class AdminVideoContentActivity : AppCompatActivity() {

    companion object {
        /**
         * Held in the companion so code with no reference to this activity can reach it; setupUI
         * reassigns it on every onCreate, so the most recently created instance receives the
         * calls until it is destroyed.
         */
        lateinit var adminVideoContentInterface: AdminVideoContentInterface
    }

    private val contentViewModel: ContentViewModel by inject()
    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()
    /**
     * In the admin path this holds every batch, deleted ones included, so its indexes need not
     * match spinner positions; that listener indexes allowedBatches instead.
     */
    var batchList: ArrayList<BatchesItem>? = null
    private var batchAdapter: ArrayAdapter<String>? = null
    /**
     * Remembers the interface this instance installed, so onDestroy can tell whether the companion
     * still points at it.
     */
    private var ownVideoContentInterface: AdminVideoContentInterface? = null
    /**
     * Stays empty until a batch list arrives; onResume treats blank as "nothing selected yet" and
     * skips the fetch.
     */
    var selectedBatchID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_video_content)
        setupUI()

        // user role 2 is an admin, 3 a faculty member
        when (Prefs.getInt("user_role", 2)) {
            // Prefs falls back to 2 when no role is stored, so that case runs the admin fetch; a
            // role other than 2 or 3 fetches nothing and the spinner stays empty.
            2 ->
                callBatchesAPI()

            3 ->
                callFetchFacultyBatchesAPI()
        }

        batchViewModel.batchError().observe(this) {
            utils.showError("Some error occurred")
        }

        batchViewModel.getOrgBatches().observe(this) { orgBatches ->
            if (orgBatches != null) {
                batchList = arrayListOf()
                // A null batches field leaves batchList null, which orEmpty below turns into an
                // empty list.
                batchList = orgBatches.batches as ArrayList<BatchesItem>?
                val allowedBatches = batchList.orEmpty().filter {
                    it.deletedAt.isNullOrBlank()
                }
                val batchNames = allowedBatches.map {
                    it.name!!
                }

                // Defaults the selection to the first kept batch, B in that example; with none
                // kept, selectedBatchID keeps its previous value.
                allowedBatches.firstOrNull()?._id?.let { selectedBatchID = it }

                batchAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, batchNames)
                batchAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(ViewIds.id.spVideoContentBatches).adapter = batchAdapter
                findViewById<Spinner>(ViewIds.id.spVideoContentBatches).onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Names were built from allowedBatches in the same order, so position
                            // 0 is B and position 1 is C.
                            allowedBatches[position]._id?.let { selectedBatchID = it }
                            callFetchVideoClassAPI(selectedBatchID)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }

                // Fetches for the default batch at once; the spinner normally also reports its
                // initial selection, which runs the listener above for position 0.
                callFetchVideoClassAPI(selectedBatchID)
            }
        }

        batchViewModel.getFacultyBatches().observe(this) { facultyBatches ->
            if (facultyBatches != null) {
                val batchNames = arrayListOf<String>()

                // An empty faculty list leaves the spinner, the selection and the class list
                // untouched.
                if (facultyBatches.isNotEmpty()) {
                    batchList = arrayListOf()

                    // Faculty batches are rebuilt as BatchesItem with only name and id, one per
                    // spinner row, so batchList positions match spinner positions.
                    facultyBatches.forEach { facultyBatch ->
                        batchList?.add(
                            BatchesItem(
                                name = facultyBatch.name,
                                _id = facultyBatch.id,
                            )
                        )
                        // A null name becomes an empty row rather than being skipped, keeping
                        // positions aligned.
                        batchNames.add(facultyBatch.name ?: "")
                    }

                    batchList?.let {
                        // The isNotEmpty check above guarantees index 0 exists.
                        it[0]._id?.let { id -> selectedBatchID = id }
                    }

                    batchAdapter =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, batchNames)
                    batchAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    findViewById<Spinner>(ViewIds.id.spVideoContentBatches).adapter = batchAdapter
                    findViewById<Spinner>(ViewIds.id.spVideoContentBatches).onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                batchList?.get(position)?._id?.let { selectedBatchID = it }
                                callFetchVideoClassAPI(selectedBatchID)
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }

                    callFetchVideoClassAPI(selectedBatchID)
                }
            }
        }

        // Each non-null list rebuilds the list view; a null list is ignored.
        contentViewModel.videoBatches().observe(this) { videoContentList ->
            videoContentList?.let {
                setupRecyclerView(it)
            }
        }

        // After a delete, the server message is toasted and the current batch is fetched again so
        // the removed class disappears.
        contentViewModel.deleteClassResponse().observe(this) { classRes ->
            Toast.makeText(this, classRes.message, Toast.LENGTH_SHORT).show()
            callFetchVideoClassAPI(selectedBatchID)
        }

        // Drives the same progress bar that callFetchVideoClassAPI shows directly before each
        // request.
        contentViewModel.contentLoader().observe(this) {
            if (it)
                findViewById<ProgressBar>(ViewIds.id.pbContentLoader).visibility = View.VISIBLE
            else
                findViewById<ProgressBar>(ViewIds.id.pbContentLoader).visibility = View.GONE
        }

        contentViewModel.contentError().observe(this) {
            utils.showError("Some error occurred")
        }
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.id.admin_toolbar)
            .findViewById<TextView>(ViewIds.id.tvAdminToolbarHeading).text =
            getString(R.string.video_library)

        // A tap anywhere on the toolbar goes back.
        findViewById<View>(ViewIds.id.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }

        // Add mode passes no class; onMessage for VideoClassEditEvent opens the same screen in
        // edit mode.
        findViewById<MaterialCardView>(ViewIds.id.mcvAddClass).setOnClickListener {
            val intent = Intent(this, AddVideoClassActivity::class.java)
            intent.putExtra("mode", "add")
            startActivity(intent)
        }

        // Both dialogs open on this instance's supportFragmentManager.
        adminVideoContentInterface = object : AdminVideoContentInterface {
            override fun onOption(classItem: RespFetchVideoBatch) {
                val classActionFragment = VideoClassActionFragment(classItem)
                classActionFragment.show(supportFragmentManager, "Video Class")
            }

            override fun onDeleteConfirmation(classID: String) {
                val deleteConfirmation = ContentDeleteConfirmationFragment(classID)
                deleteConfirmation.show(supportFragmentManager, "Video Class Delete")
            }
        }
        ownVideoContentInterface = adminVideoContentInterface
    }

    private fun callBatchesAPI() {
        batchViewModel.fetchAllBatchesInOrg()
    }

    private fun callFetchFacultyBatchesAPI() {
        batchViewModel.fetchFacultyBatches()
    }

    /**
     * Hides the list before the request; setupRecyclerView shows it again only for a non-empty
     * result.
     */
    internal fun callFetchVideoClassAPI(batchId: String) {
        findViewById<ProgressBar>(ViewIds.id.pbContentLoader).visibility = View.VISIBLE
        findViewById<RecyclerView>(ViewIds.id.rvVideoContentClasses).visibility = View.GONE
        val fvb = ReqFetchVideoBatch(batchID = batchId)
        contentViewModel.fetchVideoBatches(fvb)
    }

    /**
     * An empty list shows the llNoItemError view in place of the list; otherwise a new adapter
     * replaces the previous one on each call.
     */
    private fun setupRecyclerView(classList: List<RespFetchVideoBatch>) {
        if (classList.isEmpty()) {
            findViewById<RecyclerView>(ViewIds.id.rvVideoContentClasses).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.id.llNoItemError).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(ViewIds.id.rvVideoContentClasses).apply {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(this@AdminVideoContentActivity)
                adapter = VideoContentFolderAdapter(classList, this@AdminVideoContentActivity)
            }
            findViewById<LinearLayout>(ViewIds.id.llNoItemError).visibility = View.GONE
        }
    }

    /**
     * The organization id comes from stored prefs; the result arrives through the
     * deleteClassResponse observer.
     */
    private fun callDeleteVideoClassAPI(classID: String) {
        val rdc = ReqDeleteClass(
            classID = classID,
            orgId = Prefs.getString("my_organization", ""),
        )
        contentViewModel.deleteVideoClass(rdc)
    }

    /**
     * Opens the editor in edit mode with the class as a Parcelable extra; the cast throws
     * ClassCastException if classItem is non-null and not Parcelable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(videoClassEditEvent: VideoClassEditEvent) {
        val intent = Intent(this, AddVideoClassActivity::class.java)
        intent.putExtra("mode", "edit")
        intent.putExtra("class", videoClassEditEvent.classItem as Parcelable?)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(folderDeleteEvent: FolderDeleteEvent) {
        callDeleteVideoClassAPI(folderDeleteEvent.folderID)
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so events posted while this screen is stopped do not
        // reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes after returning from the add or edit screen; on first launch the id is still
        // blank, so the batch observers do the first fetch.
        if (selectedBatchID.isNotBlank())
            callFetchVideoClassAPI(selectedBatchID)
    }

    override fun onDestroy() {
        super.onDestroy()
        batchViewModel.disposeElements()
        contentViewModel.disposeElements()
        // Installs a no-op only if the companion still points at this instance, so later calls do
        // nothing instead of opening dialogs on a destroyed activity; an interface set by a newer
        // instance is left in place.
        if (adminVideoContentInterface === ownVideoContentInterface) {
            adminVideoContentInterface = object : AdminVideoContentInterface {
                override fun onOption(classItem: RespFetchVideoBatch) {}
                override fun onDeleteConfirmation(classID: String) {}
            }
        }
        ownVideoContentInterface = null
    }

    /**
     * Implemented in setupUI and stored in the companion; both methods only open dialogs.
     */
    interface AdminVideoContentInterface {
        fun onOption(classItem: RespFetchVideoBatch)
        fun onDeleteConfirmation(classID: String)
    }
}
