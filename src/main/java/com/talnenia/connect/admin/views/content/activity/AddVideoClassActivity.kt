/*
 * Lets an admin create a video class, or rename one and change its batches, depending on the
 * "mode" extra ("add" or "edit"). Batches for the organisation are loaded into batchList, and a
 * batch's position in that list is the ID used by the multi-select dialog and stored in the
 * selection lists. Add mode keeps its selection in the unsuffixed lists and edit mode in the V2
 * lists; each mode's showTags function turns stored positions back into batches for the tag row.
 * The static removeBatchInterface routes tag removals back into whichever selection set the
 * current mode uses. A successful create or update response closes the screen.
 */
package com.talnenia.connect.admin.views.content.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.content.ReqCreateVideoClass
import com.talnenia.connect.admin.model.content.ReqUpdateVideoClass
import com.talnenia.connect.admin.model.content.RespFetchVideoBatch
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.content.adapter.BatchTagAdapter
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

class AddVideoClassActivity : AppCompatActivity() {

    companion object {
        /**
         * Process-wide removal callback, reassigned on every setupUI call, so it always points at
         * the most recently set-up instance until onDestroy swaps it out.
         */
        lateinit var removeBatchInterface: RemoveBatchInterface

        private val noOpRemoveBatchInterface = object : RemoveBatchInterface {
            override fun onRemove(batch: BatchesItem) {}
        }
    }

    private lateinit var batchTagAdapter: BatchTagAdapter
    private var classItem: RespFetchVideoBatch? = null
    private val batchViewModel by inject<BatchViewModel>()
    private val contentViewModel by inject<ContentViewModel>()
    private val utils by inject<Utils>()
    private val TAG = "AddVideoClassActivityTAG"
    /**
     * Organisation batches in server order; indices into this list are the IDs given to
     * MultiSelectModel, so the selection lists are only meaningful while this order is unchanged.
     */
    private val batchList = arrayListOf<BatchesItem>()
    private val selectedBatchNames = arrayListOf<String>()
    /**
     * Positions in batchList, not server IDs; e.g. [2, 0] means the third and first batches.
     */
    private val selectedBatchIDs = arrayListOf<Int>()
    /**
     * Batches shown as tags in add mode, rebuilt by showTags from selectedBatchIDs.
     */
    private val finalBatchList = arrayListOf<BatchesItem>()
    /**
     * Batches the edited class already had, copied from the "class" extra; matched to batchList
     * positions by _id once batches arrive.
     */
    private val selectedBatchListV2 = arrayListOf<RespFetchVideoBatch.Batche>()
    /**
     * Edit-mode positions in batchList, also passed to the dialog as its preselection.
     */
    private val selectedBatchIDsV2 = arrayListOf<Int>()
    private val selectedBatchNamesV2 = arrayListOf<String>()
    private val finalBatchListV2 = arrayListOf<BatchesItem>()
    private var mode = ""
    /**
     * Remembers the handler this instance installed, so onDestroy only resets the static field
     * when it still holds this instance's handler.
     */
    private var ownRemoveBatchInterface: RemoveBatchInterface? = null

    interface RemoveBatchInterface {
        fun onRemove(batch: BatchesItem)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_video_class)
        // Any mode other than "add" or "edit" leaves the title, button and batch picker without
        // handlers in setupUI.
        intent.getStringExtra("mode")?.let { mode = it }

        // Empty placeholder; the tag row gets its own adapter each time showTags or showTagsV2
        // runs.
        batchTagAdapter = BatchTagAdapter(arrayListOf(), this, 1)
        setupUI()
        callBatchesAPI()

        // Ignores null results and empty batch lists, so batchList and any earlier tags stay as
        // they were.
        batchViewModel.orgBatches.observe(this) {
            if (it != null && it.batches!!.isNotEmpty()) {
                batchList.clear()
                it.batches.forEach { batch ->
                    if (batch != null) batchList.add(batch)
                }

                // Runs in both modes; in add mode selectedBatchListV2 is empty, so this only ends
                // in showTagsV2 showing the hint.
                getPreSelectedIDsList()
            }
        }
        batchViewModel.batchError().observe(this) {
            Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
        }

        // Creation succeeded: show the server message and leave the screen.
        contentViewModel.createClassResponse().observe(this) {
            utils.showMessage(it.message ?: "")
            super.onBackPressed()
        }
        contentViewModel.contentError().observe(this) {
            utils.showError(it)
        }

        // Update succeeded: show the server message and leave the screen.
        contentViewModel.updateVideoClassResponse().observe(this) {
            utils.showMessage(it.message ?: "")
            super.onBackPressed()
        }
    }

    private fun setupUI() {
        if (mode == "add") {
            findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
                getString(R.string.add_class)

            findViewById<MaterialButton>(ViewIds.btnCreateClass)
                .setOnClickListener { callCreateClassAPI() }
            findViewById<ConstraintLayout>(ViewIds.clSelectBatch).setOnClickListener {
                showMultiSelectDialog()
            }
        } else if (mode == "edit") {
            findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
                getString(R.string.edit_class)

            // Without a "class" extra classItem stays null, the title is empty and no batches are
            // preselected.
            if (intent.getParcelableExtra<RespFetchVideoBatch>("class") != null)
                classItem = intent.getParcelableExtra<RespFetchVideoBatch>("class") as RespFetchVideoBatch
            classItem?.batches?.forEach {
                selectedBatchListV2.add(it)
            }
            findViewById<TextInputEditText>(ViewIds.etClassTitle).setText(classItem?.name)
            // Edit mode sends only name and batches, so the description field is hidden.
            ViewUtils.hide(findViewById<TextInputLayout>(ViewIds.textInputLayout3))
            findViewById<MaterialButton>(ViewIds.btnCreateClass).text =
                getString(R.string.edit_class)
            findViewById<MaterialButton>(ViewIds.btnCreateClass).setOnClickListener {
                val className =
                    findViewById<TextInputEditText>(ViewIds.etClassTitle).text.toString()
                if (className.isNotBlank()) {
                    // Only a non-blank name reaches the update call; a blank one sets an error on
                    // the title field instead.
                    val classID = classItem?._id!!
                    callUpdateClassAPI(classID, className)
                } else findViewById<TextInputEditText>(ViewIds.etClassTitle).error = "Enter name"
            }
            findViewById<ConstraintLayout>(ViewIds.clSelectBatch).setOnClickListener {
                showMultiSelectDialogV2()
            }
        }
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }

        // Removal handler shared through the companion; both branches drop the batch from the
        // shown list by _id, then look up its position in batchList to drop it from the matching
        // position list.
        removeBatchInterface = object : RemoveBatchInterface {
            override fun onRemove(batch: BatchesItem) {
                if (mode == "add") {
                    finalBatchList.removeAll { it._id == batch._id }
                    // Keeps the last position whose _id matches; stays -1 if the batch is not in
                    // batchList, and then no position is removed.
                    var index = -1
                    batchList.forEach {
                        if (it._id == batch._id) index = batchList.indexOf(it)
                    }
                    // On a list of Int, remove takes the element, so this deletes the value equal
                    // to index, not the entry at that index; e.g. removing batch B at position 1
                    // turns [0, 1] into [0].
                    if (selectedBatchIDs.contains(index)) selectedBatchIDs.remove(index)
                    selectedBatchNames.remove(batch.name)

                    batchTagAdapter = BatchTagAdapter(
                        finalBatchList,
                        this@AddVideoClassActivity,
                        1
                    )
                    // Rebuilds the tags from the updated positions, replacing the adapter showTags
                    // itself attaches.
                    showTags()
                } else {
                    finalBatchListV2.removeAll { it._id == batch._id }
                    var index = -1
                    batchList.forEach {
                        if (it._id == batch._id) index = batchList.indexOf(it)
                    }
                    if (selectedBatchIDsV2.contains(index)) selectedBatchIDsV2.remove(index)
                    selectedBatchNamesV2.remove(batch.name)

                    batchTagAdapter = BatchTagAdapter(
                        finalBatchListV2,
                        this@AddVideoClassActivity,
                        1
                    )
                    showTagsV2()
                }
            }
        }.also { ownRemoveBatchInterface = it }
    }

    /**
     * Add-mode picker with no preselection; each submission is merged into the existing selection
     * rather than replacing it.
     */
    private fun showMultiSelectDialog() {
        val batchesArray = getMultiSelectModelList(batchList)

        MultiSelectDialog()
            .title("Select Batches")
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .multiSelectList(batchesArray)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: java.util.ArrayList<Int>?,
                    selectedNames: java.util.ArrayList<String>?,
                    dataString: String?
                ) {
                    if (selectedIds != null) {
                        // Names and positions are added only if not already present, so choosing
                        // [0] and then [1, 0] leaves positions [0, 1].
                        for (i in 0 until selectedIds.size) {
                            if (selectedNames != null) {
                                if (!selectedBatchNames.contains(selectedNames[i])) {
                                    selectedNames[i]?.let { selectedBatchNames.add(it) }
                                }
                            }
                            if (!selectedBatchIDs.contains(selectedIds[i])) {
                                selectedBatchIDs.add(selectedIds[i])
                            }
                        }
                        showTags()
                    }
                }

                override fun onCancel() {
                }

            }).show(supportFragmentManager, TAG)
    }

    private fun showMultiSelectDialogV2() {
        val batchesArray = getMultiSelectModelList(batchList)

        // Edit-mode picker opened with the current positions ticked; a submission replaces the
        // selection entirely.
        MultiSelectDialog()
            .title("Select Batches")
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .preSelectIDsList(selectedBatchIDsV2)
            .multiSelectList(batchesArray)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: java.util.ArrayList<Int>?,
                    selectedNames: java.util.ArrayList<String>?,
                    dataString: String?
                ) {
                    if (selectedIds != null) {
                        // Names and IDs are rebuilt from this submission.
                        selectedBatchNamesV2.clear()
                        selectedBatchIDsV2.clear()
                        for (i in 0 until selectedIds.size) {
                            if (selectedNames != null) {
                                if (!selectedBatchNamesV2.contains(selectedNames[i])) {
                                    selectedNames[i]?.let { selectedBatchNamesV2.add(it) }
                                }
                            }
                            if (!selectedBatchIDsV2.contains(selectedIds[i])) {
                                selectedBatchIDsV2.add(selectedIds[i])
                            }
                        }
                        showTagsV2()
                    }
                }

                override fun onCancel() {
                }

            }).show(supportFragmentManager, TAG)
    }

    /**
     * Each batch's list position becomes its dialog ID; e.g. batches [A, B, C] give models (0, A),
     * (1, B), (2, C).
     */
    private fun getMultiSelectModelList(batchList: ArrayList<BatchesItem>): ArrayList<MultiSelectModel> {
        val multiSelectModelList = arrayListOf<MultiSelectModel>()
        for (i in 0 until batchList.size) {
            multiSelectModelList.add(MultiSelectModel(i, batchList[i].name))
        }
        return multiSelectModelList
    }

    /**
     * Rebuilds finalBatchList from selectedBatchIDs in selection order, so positions [2, 0] over
     * [A, B, C] show tags C then A.
     */
    private fun showTags() {
        finalBatchList.clear()
        // Emptiness is judged by the name list, which changes together with selectedBatchIDs in
        // the dialog and removal handler.
        if (selectedBatchNames.isEmpty()) {
            findViewById<TextView>(ViewIds.tvHintSelectCourse).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.rvBatchTags).visibility = View.GONE
        } else {
            selectedBatchIDs.forEach {
                finalBatchList.add(batchList[it])
            }
            findViewById<TextView>(ViewIds.tvHintSelectCourse).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.rvBatchTags).visibility = View.VISIBLE

            // Flexbox row with start alignment wraps the tags onto further lines as needed.
            val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
            layoutManager.justifyContent = JustifyContent.FLEX_START
            findViewById<RecyclerView>(ViewIds.rvBatchTags).layoutManager = layoutManager
            findViewById<RecyclerView>(ViewIds.rvBatchTags).adapter =
                BatchTagAdapter(finalBatchList, this, 1)
        }
    }

    /**
     * Maps each existing batch of the edited class to its position in batchList by _id; batches
     * missing from the organisation list are skipped, and a null name is stored as "".
     */
    private fun getPreSelectedIDsList() {
        selectedBatchListV2.forEach { batch ->
            for (i in 0 until batchList.size) {
                if (batch._id == batchList[i]._id) {
                    selectedBatchIDsV2.add(i)
                    selectedBatchNamesV2.add(batch.name ?: "")
                }
            }
        }
        showTagsV2()
    }

    /**
     * Edit-mode twin of showTags, reading selectedBatchIDsV2 and filling finalBatchListV2.
     */
    private fun showTagsV2() {
        finalBatchListV2.clear()
        if (selectedBatchNamesV2.isEmpty()) {
            ViewUtils.show(findViewById<TextView>(ViewIds.tvHintSelectCourse))
            ViewUtils.hide(findViewById<RecyclerView>(ViewIds.rvBatchTags))
        } else {
            selectedBatchIDsV2.forEach {
                finalBatchListV2.add(batchList[it])
            }
            ViewUtils.hide(findViewById<TextView>(ViewIds.tvHintSelectCourse))
            ViewUtils.show(findViewById<RecyclerView>(ViewIds.rvBatchTags))

            val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
            layoutManager.justifyContent = JustifyContent.FLEX_START
            findViewById<RecyclerView>(ViewIds.rvBatchTags).layoutManager = layoutManager
            findViewById<RecyclerView>(ViewIds.rvBatchTags).adapter =
                BatchTagAdapter(finalBatchListV2, this, 1)
        }
    }

    /**
     * The result arrives through the orgBatches observer set in onCreate.
     */
    private fun callBatchesAPI() {
        batchViewModel.fetchAllBatchesInOrg()
    }

    /**
     * Needs a non-blank name and description and at least one selected batch; each failure gets
     * its own field error or toast, and nothing is sent.
     */
    private fun callCreateClassAPI() {
        val className = findViewById<TextInputEditText>(ViewIds.etClassTitle).text.toString()
        val classDesc = findViewById<TextInputEditText>(ViewIds.etClassDesc).text.toString()
        if (className.isNotBlank() && classDesc.isNotBlank()) {
            val batchIDs = arrayListOf<String>()
            // Converts stored positions back to server IDs; e.g. positions [2, 0] over [A, B, C]
            // send [C._id, A._id].
            selectedBatchIDs.forEach {
                batchIDs.add(batchList[it]._id!!)
            }
            if (batchIDs.isNotEmpty()) {
                // The organisation comes from the saved "my_organization" preference; the name
                // comes after the batch IDs to match this constructor's parameter order.
                val rcvc = ReqCreateVideoClass(
                    classDesc,
                    batchIDs,
                    className,
                    Prefs.getString("my_organization", "")
                )
                contentViewModel.addVideoClass(rcvc)
            } else Toast.makeText(this, "Select at least 1 batch", Toast.LENGTH_SHORT).show()
        } else {
            if (className.isBlank()) findViewById<TextInputEditText>(ViewIds.etClassTitle).error =
                "Enter name"
            if (classDesc.isBlank()) findViewById<TextInputEditText>(ViewIds.etClassDesc).error =
                "Enter description"
        }

    }

    /**
     * Sends the chosen batches and the new name for classID; with no batch selected it only shows
     * a toast.
     */
    private fun callUpdateClassAPI(classID: String, newName: String) {
        val batchIDs = arrayListOf<String>()
        selectedBatchIDsV2.forEach {
            batchIDs.add(batchList[it]._id!!)
        }
        if (batchIDs.isNotEmpty()) {
            val ruvc = ReqUpdateVideoClass(batchIDs, classID, newName)
            contentViewModel.updateVideoClass(ruvc)
        } else Toast.makeText(this, "Select at least 1 batch", Toast.LENGTH_SHORT).show()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both view models are told to dispose their elements when this screen goes away.
        contentViewModel.disposeElements()
        batchViewModel.disposeElements()
        // Identity check keeps a newer instance's handler in place if one has already replaced
        // this one.
        if (removeBatchInterface === ownRemoveBatchInterface) removeBatchInterface = noOpRemoveBatchInterface
    }
}
