/*
 * Bottom sheet that edits which batches one student belongs to, and submits the new set for that
 * student's organisation. When the view is created it loads the student's current batches: their
 * names become tags and their ids seed selectedBatchId. Separately, it loads every batch of the
 * organisation for the picker. Picks in the multi-select dialog are positions in allBatches, which
 * showMultiSelectDialog maps back to ids and names, replacing the selection and redrawing the
 * tags. The submit view sends selectedBatchId, and the sheet closes once the update response
 * emits.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.batch.ReqUpdateStudentBatch
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.batch.adapter.BatchesTagAdapter
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.model.batch.RespUserBatches
import com.talnenia.connect.views.assignment.viewmodel.StudentAssignmentViewModel
import org.koin.android.ext.android.inject

class ChangeBatchFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * Read from the arguments on each access, so it still holds after the system recreates the
     * sheet through the no-argument constructor; it throws if the key is missing.
     */
    val studentId: String get() = requireArguments().getString("studentId")!!

    /**
     * Stores the id in the arguments Bundle rather than a field, because recreation restores the
     * arguments but not fields set here.
     */
    constructor(studentId: String) : this() {
        arguments = bundleOf("studentId" to studentId)
    }

    private val studentAssignmentViewModel by inject<StudentAssignmentViewModel>()
    var batches = ArrayList<RespUserBatches>()
    var batchList = ArrayList<String>()
    /**
     * selectedBatchId is kept in the same order as the names shown as tags, so a tag's position
     * also indexes its id.
     */
    var selectedBatchId = ArrayList<String>()
    var selectedBatchName = ArrayList<String>()

    private val batchViewModel by inject<BatchViewModel>()
    var allBatches = ArrayList<BatchesItem>()
    var allBatchList = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_change_batch, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val req =
            ReqUserBatches(studentId, Prefs.getString("my_organization", ""))
        studentAssignmentViewModel.fetchBatchesInOrganisation(req)

        studentAssignmentViewModel.batchesInOrganisationResponse().observe(this) {
            batchList.clear()
            batches.clear()
            // The response must be an ArrayList at runtime, or the cast throws; every entry needs
            // a non-null batch name and id. Example: entries A (id a1) and B (id b1) give
            // batchList [A, B], and a1 then b1 are appended to the ids.
            batches = it as ArrayList<RespUserBatches>
            for (i in batches.indices) {
                batchList.add(batches[i].batches!!.name!!)
                selectedBatchId.add(batches[i].batches!!._id!!)
            }
            showTags(batchList)
        }

        // All organisation batches feed only the picker; allBatchList keeps the order of
        // allBatches, so dialog position i names allBatches[i].
        batchViewModel.fetchAllBatchesInOrg()
        batchViewModel.getOrgBatches().observe(this) { orgBatchResponse ->
            allBatchList.clear()
            allBatches.clear()
            allBatches = orgBatchResponse.batches as ArrayList<BatchesItem>
            for (i in allBatches.indices) {
                allBatchList.add(allBatches[i].name!!)
            }
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.clModifyBatch).setOnClickListener {
            showMultiSelectDialog()
        }
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismiss() }

        // Submits whatever selectedBatchId holds now: the loaded ids or the last dialog pick, less
        // any ids dropped by tapping tags.
        requireView().findViewById<TextView>(ViewIds.tvModifyHomework).setOnClickListener {
            if (selectedBatchId.isNotEmpty()) {
                Log.d("ChangeBatchTAG", "Selected Batches: $selectedBatchId")
                val batch = ReqUpdateStudentBatch(
                    selectedBatchId,
                    Prefs.getString("my_organization", ""),
                    studentId
                )
                batchViewModel.updateStudentBatches(batch)
            } else {
                Toast.makeText(context, "Please select one or more batches", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // Any emitted value counts as success; the payload is not read before the toast and
        // dismiss.
        batchViewModel.updateStudentBatchResponse().observe(this) {
            Toast.makeText(context, "Batches updated successfully", Toast.LENGTH_SHORT).show()
            dismiss()
        }
    }

    /**
     * If the organisation batches have not arrived yet, allBatchList is empty and the dialog opens
     * with no items.
     */
    private fun showMultiSelectDialog() {
        val items = getMultiSelectModelList(allBatchList)

        val multiSelectDialog = MultiSelectDialog()
            .title("Select Batches") //setting title for dialog
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .multiSelectList(items) // the multi select model list with ids and name
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?, dataString: String?
                ) {
                    // A null selection leaves the previous ids, names and tags untouched.
                    if (selectedIds != null) {
                        // Clearing first makes a submit replace the selection rather than add to
                        // it.
                        selectedBatchId.clear()
                        selectedBatchName.clear()

                        // Picked dialog ids are positions in allBatches, so of two batches both
                        // named "Morning" only the one picked is added.
                        for (i in allBatches.indices) {
                            if (selectedIds.contains(i)) {
                                selectedBatchId.add(allBatches[i]._id!!)
                                selectedBatchName.add(allBatches[i].name!!)
                            }
                        }
                        // From here the tags show the picked names in allBatches order, matching
                        // selectedBatchId position for position.
                        showTags(selectedBatchName)
                    }
                }

                // Cancelling keeps the current selection and only warns when it is empty.
                override fun onCancel() {
                    if (selectedBatchId.isEmpty())
                        Toast.makeText(activity, "Select one or more Batches", Toast.LENGTH_SHORT)
                            .show()
                }

            })

        // Requires the fragment to be attached to an activity, since activity!! throws otherwise.
        multiSelectDialog.show(activity!!.supportFragmentManager, "TAG")
    }

    /**
     * An empty list shows the hint and hides the tag list. Otherwise a new row-wrapping flexbox
     * layout manager and a new adapter are installed on every call.
     */
    private fun showTags(nameList: List<String>) {
        if (nameList.isEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvHintSelectBatch).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.rvBatchTags).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.tvHintSelectBatch).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.rvBatchTags).visibility = View.VISIBLE

            requireView().findViewById<RecyclerView>(ViewIds.rvBatchTags).layoutManager =
                FlexboxLayoutManager(activity, FlexDirection.ROW).apply {
                    justifyContent = JustifyContent.FLEX_START
                }
            requireView().findViewById<RecyclerView>(ViewIds.rvBatchTags).adapter =
                activity?.let {
                    BatchesTagAdapter(nameList as ArrayList<String>, it, object : EventListeners {
                        override fun click(pos: Int) {
                            // Removes the id at the tapped tag's position, which relies on names
                            // and ids being parallel. For example, tags [A, B] with ids [a1, b1]:
                            // tapping B (pos 1) leaves [a1]. The name list given to the adapter is
                            // not changed here.
                            selectedBatchId.removeAt(pos)
                        }
                    })
                }
        }
    }

    /**
     * Each model's id is the item's position, so [Morning, Evening] gives (0, Morning) and (1,
     * Evening), which onSelected reads back as allBatches indices.
     */
    private fun getMultiSelectModelList(list: ArrayList<String>): ArrayList<MultiSelectModel> {
        val listItems: ArrayList<MultiSelectModel> = ArrayList()

        for (i in list.indices)
            listItems.add(MultiSelectModel(i, list[i]))

        return listItems
    }
}
