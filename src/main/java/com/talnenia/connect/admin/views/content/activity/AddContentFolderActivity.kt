/*
 * Lets an admin create a content folder, or edit one, and choose which of the organisation's
 * batches it is given to, according to the "mode" extra being "add" or "edit". A chosen batch is
 * identified by its position in batchList, and the dialogs, tags and request bodies all pass these
 * positions. Add mode stores the folder first, then sends its _id in the update request that
 * carries the batch IDs; edit mode sends that update directly for the intent's folder. Each mode
 * keeps separate selection lists, the V2 ones being edit mode's.
 */
package com.talnenia.connect.admin.views.content.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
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
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.content.ReqFolderUpdate
import com.talnenia.connect.admin.model.content.ReqStoreFolder
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.content.adapter.BatchTagAdapter
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.model.content.RespBatchWiseContent
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

class AddContentFolderActivity : AppCompatActivity() {

    private val batchViewModel: BatchViewModel by inject()
    private val contentViewModel: ContentViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Used as the fragment tag when the batch dialogs are shown.
     */
    private val TAG = "AddContentFolderActivityTAG"

    /**
     * Set only in edit mode from the "folder" extra; its folderId is the target of the update
     * request.
     */
    private var folder : RespBatchWiseContent? = null

    /**
     * Organisation batches from the latest non-empty response, with null entries dropped.
     * Positions in this list are the IDs held by the dialogs and selection lists, so replacing it
     * changes what stored positions refer to.
     */
    private val batchList = arrayListOf<BatchesItem>()

    /**
     * Add-mode selection: chosen names and their positions into batchList, each added at most once
     * per dialog submit.
     */
    private val selectedBatchNames = ArrayList<String>()
    private val selectedBatchIDs = ArrayList<Int>()
    /**
     * Rebuilt by showTags from selectedBatchIDs and shown as tags.
     */
    private val finalBatchList = ArrayList<BatchesItem>()

    // Batches of the folder being edited, taken from the intent
    private  val selectedBatchListV2 = ArrayList<RespBatchWiseContent.Batche>()
    /**
     * Edit-mode positions into batchList, first filled by getPreSelectedIDsList and then replaced
     * on each dialog submit; the update request is built from these.
     */
    private val selectedBatchIDsV2 = ArrayList<Int>()
    private val selectedBatchNamesV2 = ArrayList<String>()
    private val finalBatchListV2 = ArrayList<BatchesItem>()

    private lateinit var batchTagAdapter: BatchTagAdapter

    /**
     * Expected to be "add" or "edit"; any other value sets no click listener on the create button
     * or batch picker, and callUpdateFolderAPI then sends nothing.
     */
    private var mode: String = ""
    /**
     * Title typed in add mode, kept so the store-response observer can pass it on to the update
     * request.
     */
    private var folderName: String = ""


    companion object {

        /**
         * Shared by every instance; setupUI points it at this activity's handler, which removes a
         * batch from the current mode's selection and redraws the tags.
         */
        lateinit var removeBatchInterface: RemoveBatchInterface

        /**
         * Does nothing; onDestroy installs it so the shared field stops holding a destroyed
         * activity's handler, which as an anonymous object keeps a reference to its activity.
         */
        private val noOpRemoveBatchInterface = object : RemoveBatchInterface {
            override fun onRemove(batch: BatchesItem) {}
        }
    }

    /**
     * The handler this instance installed, so onDestroy can tell whether the shared field still
     * holds it.
     */
    private var ownRemoveBatchInterface: RemoveBatchInterface? = null

    interface RemoveBatchInterface {
        fun onRemove(batch: BatchesItem)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_content_folder)

        // Read before setupUI, which branches on it.
        mode = intent.getStringExtra("mode") ?: ""


        batchTagAdapter = BatchTagAdapter(ArrayList<BatchesItem>(), this, 0)

        setupUI()

        // The result arrives through the orgBatches observer below.
        callBatchesAPI()

        batchViewModel.orgBatches.observe(this, Observer {

            it?.let { resp ->
                if (resp.batches!!.isNotEmpty()) {

                    batchList.clear()

                    resp.batches!!.forEach { batch ->
                        if(batch == null) return@forEach
                        batchList.add(batch)
                    }
                    // Maps the edited folder's batches onto positions in the new list; in add mode
                    // selectedBatchListV2 is empty, so this only shows the hint.
                    getPreSelectedIDsList()
                }
            }

        })

        batchViewModel.batchError().observe(this, Observer {

        })


        contentViewModel.storeFolderResponse().observe(this, Observer {

            // Second step of add mode: the new folder's _id, which must be non-null, and the name
            // kept in folderName go into the update request that attaches the selected batches.
            it?.let { resp ->
                callUpdateFolderAPI(folderName,resp._id!!)
            }

        })

        contentViewModel.updateFolderResponse().observe(this, Observer {

            // Last step of both modes: report success, then go back.
            utils.showMessage(if(mode == "add") "Folder created successfully" else "Folder updated successfully")
            super.onBackPressed()

        })

        contentViewModel.contentError().observe(this, Observer {

            utils.showError(it)

        })



    }

    /**
     * Sets the title, button text and click listeners for the mode, then installs the tag-removal
     * handler. In edit mode it also copies the folder's batches from the intent; these become
     * positions only once batchList has loaded.
     */
    private fun setupUI() {

        if(mode == "add") {

            /* Toolbar */
            findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.add_content)

            /* Click Listeners */
            findViewById<MaterialButton>(ViewIds.btnCreateFolder).setOnClickListener {
                callStoreFolderAPI()
            }
            findViewById<ConstraintLayout>(ViewIds.clSelectBatch).setOnClickListener {
                showMultiSelectDialog()
            }


        } else if (mode == "edit") {

            /* Toolbar */
            findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.edit_content)

            /* Folder passed in the intent */
            folder = intent.getParcelableExtra<RespBatchWiseContent>("folder")
            folder?.let { re ->
                folder = re

                re.batches?.forEach {
                    selectedBatchListV2?.add(it)
                }
            }

            /* Prefilled Data */
            findViewById<TextInputEditText>(ViewIds.etFolderTitle).setText(folder?.name)
            findViewById<MaterialButton>(ViewIds.btnCreateFolder).text = getString(R.string.update_folder)

            /* Click Listeners*/
            findViewById<MaterialButton>(ViewIds.btnCreateFolder).setOnClickListener {

                val name = findViewById<TextInputEditText>(ViewIds.etFolderTitle).text.toString()
                // A blank title sets an error on the field and nothing is sent.
                if(!name.isNullOrBlank()) {
                    // folderId must be non-null here; the title typed now is sent as the folder's
                    // name.
                    callUpdateFolderAPI(name,folder?.folderId!!)
                } else {
                    findViewById<TextInputEditText>(ViewIds.etFolderTitle).error = "Enter name"
                }

            }

            findViewById<ConstraintLayout>(ViewIds.clSelectBatch).setOnClickListener {
                showMultiSelectDialogV2()
            }

        }

        /* Toolbar Back Button */
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }

        // The handler finds the removed batch's index in batchList by _id and drops that value
        // from the position list. For example, with batchList [A,B,C], removing C gives index 2,
        // so 2 is removed. A batch not found leaves the index at -1 and the positions unchanged.
        removeBatchInterface = object : RemoveBatchInterface {
            override fun onRemove(batch: BatchesItem) {

                if(mode == "add") {
                    finalBatchList.removeAll { it._id == batch._id }

                    var selectedIndex = -1
                    batchList.forEach {
                        if (it._id == batch._id) {
                            selectedIndex = batchList.indexOf(it)
                        }
                    }

                    if (selectedBatchIDs.contains(selectedIndex)) {
                        // On a list of Int, remove with an Int removes that value, not the item at
                        // that index.
                        selectedBatchIDs.remove(selectedIndex)
                    }

                    // The name is removed by value, and the tags are redrawn from the remaining
                    // positions.
                    selectedBatchNames.remove(batch.name)
                    showTags()
                } else {

                    finalBatchListV2.removeAll { it._id == batch._id }

                    var selectedIndex = -1
                    batchList.forEach {
                        if (it._id == batch._id) {
                            selectedIndex = batchList.indexOf(it)
                        }
                    }

                    if (selectedBatchIDsV2.contains(selectedIndex)) {
                        selectedBatchIDsV2.remove(selectedIndex)
                    }

                    selectedBatchNamesV2.remove(batch.name)
                    showTagsV2()

                }

            }

        }.also { ownRemoveBatchInterface = it }
    }

    private fun callBatchesAPI() {
        batchViewModel.fetchAllBatchesInOrg()
    }

    /**
     * Checks the title and that at least one batch is chosen before storing, since the store
     * request carries no batches; they follow in callUpdateFolderAPI once the store response
     * arrives.
     */
    private fun callStoreFolderAPI() {

        folderName = findViewById<TextInputEditText>(ViewIds.etFolderTitle).text.toString()
        if(!folderName.isNullOrBlank()) {

            if(selectedBatchIDs.isEmpty()) {
                Toast.makeText(this,"Select at least 1 batch",Toast.LENGTH_SHORT).show()
                return
            }
            val body = ReqStoreFolder(
                name = folderName,
                orgId = Prefs.getString("my_organization", "")
            )
            contentViewModel.storeFolder(body)

        } else {
            findViewById<TextInputEditText>(ViewIds.etFolderTitle).error = "Enter name"
        }

    }

    /**
     * Turns the mode's positions into batch _ids and sends them with the name and folder ID. For
     * example, positions [0,2] over [A,B,C] give [A._id, C._id]. In add mode the name passed in is
     * the kept folderName.
     */
    private fun callUpdateFolderAPI(folderName: String, folderID: String) {

        if(mode == "add") {

            var selectedBatchIDList = ArrayList<String>()
            selectedBatchIDs.forEach {
                selectedBatchIDList.add(batchList[it]._id!!)
            }

            // With no batches selected no request is sent; add mode checks this before storeFolder.
            if(selectedBatchIDList.isNotEmpty()) {
                val body = ReqFolderUpdate(
                    batchIds = selectedBatchIDList,
                    name = folderName,
                    contentFolderId = folderID,
                    orgId = Prefs.getString("my_organization", "")
                )
                contentViewModel.updateFolder(body)
            } else {
                Toast.makeText(this,"Select at least 1 batch",Toast.LENGTH_SHORT).show()
            }

        } else if (mode == "edit") {

            var selectedBatchIDList = ArrayList<String>()
            selectedBatchIDsV2.forEach {
                selectedBatchIDList.add(batchList[it]._id!!)
            }

            if(selectedBatchIDList.isNotEmpty()) {
                val body = ReqFolderUpdate(
                    batchIds = selectedBatchIDList,
                    name = folderName,
                    contentFolderId = folderID,
                    orgId = Prefs.getString("my_organization", "")
                )
                contentViewModel.updateFolder(body)
            } else {
                Toast.makeText(this,"Select at least 1 batch",Toast.LENGTH_SHORT).show()
            }

        }

    }

    /**
     * Add-mode picker: lists every batch with its position as ID. It opens with nothing
     * preselected, and a submit is merged into the existing selection rather than replacing it, so
     * batches leave the selection only through the tag-removal handler.
     */
    private fun showMultiSelectDialog() {

        var multiSelectModelList = getMultiSelectModelList(batchList)
        MultiSelectDialog()
            .title("Select Batches") //setting title for dialog
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .multiSelectList(multiSelectModelList) // the multi select model list with ids and name
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?,
                    dataString: String?
                ) {
                    if (selectedIds != null) {

                        for (i in selectedIds.indices) {
                            // Names are paired with IDs by index; a name already chosen is not
                            // added again.
                            if (!selectedBatchNames.contains(selectedNames?.get(i)) && selectedNames != null) {
                                selectedNames[i]?.let { selectedBatchNames.add(it) }
                            }
                            if(!selectedBatchIDs.contains(selectedIds[i]))
                                selectedBatchIDs.add(selectedIds[i])
                        }

                        showTags()
                    }

                }

                override fun onCancel() {

                }
            })
            .show(supportFragmentManager, TAG)
    }

    /**
     * Edit-mode picker: opens with the current positions checked, and a submit replaces the whole
     * selection.
     */
    private fun showMultiSelectDialogV2() {

        var multiSelectModelList = getMultiSelectModelList(batchList)
        MultiSelectDialog()
            .title("Select Batches") //setting title for dialog
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .multiSelectList(multiSelectModelList) // the multi select model list with ids and name
            .preSelectIDsList(selectedBatchIDsV2)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?,
                    dataString: String?
                ) {
                    if (selectedIds != null) {

                        // Names and positions are rebuilt from this submission. The dialog is
                        // preselected with selectedBatchIDsV2.
                        selectedBatchNamesV2.clear()
                        selectedBatchIDsV2.clear()

                        for (i in selectedIds.indices) {
                            if (!selectedBatchNamesV2.contains(selectedNames?.get(i)) && selectedNames != null) {
                                selectedNames[i]?.let { selectedBatchNamesV2.add(it) }
                            }
                            if(!selectedBatchIDsV2.contains(selectedIds[i]))
                                selectedBatchIDsV2.add(selectedIds[i])
                        }

                        showTagsV2()
                    }

                }

                override fun onCancel() {

                }
            })
            .show(supportFragmentManager, TAG)
    }

    /**
     * Gives each batch an ID equal to its index, so the third batch gets 2; these indices are what
     * the selection lists store.
     */
    private fun getMultiSelectModelList(list: ArrayList<BatchesItem>): ArrayList<MultiSelectModel> {
        val arr = kotlin.collections.arrayListOf<MultiSelectModel>()
        for (i in 0 until list.size) {
            arr.add(MultiSelectModel(i, list[i].name))
        }
        return arr
    }

    /**
     * Whether the hint shows depends on the names list, but the tags come from the positions, each
     * looked up in batchList. Each call sets a new adapter and a layout manager that wraps the
     * tags into rows from the start.
     */
    private fun showTags() {

        finalBatchList.clear()
        if(selectedBatchNames.isEmpty()) {
            findViewById<TextView>(ViewIds.tvHintSelectCourse).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.rvBatchTags).visibility = View.GONE
        } else {

            for(i in selectedBatchIDs) {
                finalBatchList.add(batchList[i])
            }
            findViewById<TextView>(ViewIds.tvHintSelectCourse).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.rvBatchTags).visibility = View.VISIBLE

            val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
            layoutManager.justifyContent = JustifyContent.FLEX_START
            findViewById<RecyclerView>(ViewIds.rvBatchTags).layoutManager = layoutManager
            findViewById<RecyclerView>(ViewIds.rvBatchTags).adapter = BatchTagAdapter(finalBatchList,this, 0)
        }

    }

    /**
     * For each of the edited folder's batches, finds the position of the batch with the same _id
     * in batchList. For example, folder batches B and C over [A,B,C] give positions 1 and 2. A
     * folder batch missing from batchList gets no position, and a missing name is stored as an
     * empty string.
     */
    private fun getPreSelectedIDsList() {

        selectedBatchListV2.forEach { selectedBatch ->

            for(i in 0 until batchList.size) {
                if(selectedBatch._id == batchList[i]._id) {
                    selectedBatchIDsV2.add(i)
                    selectedBatchNamesV2.add(selectedBatch.name ?: "")
                }
            }

        }

        showTagsV2()

    }

    /**
     * Works as showTags does, on the edit-mode lists.
     */
    private fun showTagsV2() {

        finalBatchListV2.clear()
        if(selectedBatchNamesV2.isEmpty()) {
            ViewUtils.show(findViewById<TextView>(ViewIds.tvHintSelectCourse))
            ViewUtils.hide(findViewById<RecyclerView>(ViewIds.rvBatchTags))
        } else {

            for(i in selectedBatchIDsV2) {
                finalBatchListV2.add(batchList[i])
            }
            ViewUtils.hide(findViewById<TextView>(ViewIds.tvHintSelectCourse))
            ViewUtils.show(findViewById<RecyclerView>(ViewIds.rvBatchTags))

            val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
            layoutManager.justifyContent = JustifyContent.FLEX_START
            findViewById<RecyclerView>(ViewIds.rvBatchTags).layoutManager = layoutManager
            findViewById<RecyclerView>(ViewIds.rvBatchTags).adapter = BatchTagAdapter(finalBatchListV2,this, 0)
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        contentViewModel.disposeElements()
        batchViewModel.disposeElements()
        // The shared handler is reset only if this instance's handler is still installed, so one
        // set later by another instance stays in place.
        if (removeBatchInterface === ownRemoveBatchInterface) removeBatchInterface = noOpRemoveBatchInterface
    }



}
