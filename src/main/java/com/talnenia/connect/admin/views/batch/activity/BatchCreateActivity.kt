/*
 * Builds a screen that either creates a course batch or edits an existing one, depending on the
 * "mode" string extra. onCreate starts a fetch of the organisation's linked courses, which fills
 * two parallel lists, and then setupUI wires the views for the chosen mode. Add mode tracks chosen
 * courses as positions in courseList and sends a ReqAddBatch. Edit mode tracks them as positions
 * in courseOfferedListV2, preselects the batch's current courses from a second fetch, and sends a
 * ReqBatchUpdate. In both modes the chosen positions become tag chips and the course id strings
 * sent to the server, and a companion hook lets tag removal feed back into those selections.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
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
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqAddBatch
import com.talnenia.connect.admin.model.batch.ReqBatchUpdate
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisationV2
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisationV2
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.views.batch.adapter.CourseTagAdapter
import com.talnenia.connect.admin.views.batch.adapter.CourseTagAdapterV2
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/**
 * Expects the "mode" extra to be "add" or "edit". With any other value, or none, mode stays empty
 * and neither branch in setupUI runs. The course box and the main button then get no click
 * handlers; only the switch listener and the removal hook are set.
 */
class BatchCreateActivity : AppCompatActivity() {

    /**
     * Callbacks for removing a course tag. onRemove works on the add-mode lists and onRemoveV2 on
     * the edit-mode lists. setupUI supplies the implementation that changes this activity's state.
     */
    interface RemoveCourseInterface {
        fun onRemove(courseOfferedItem: CourseOfferedItem)
        fun onRemoveV2(courseV2: RespBatchesInOrganisationV2.Batche.CourseOfferedV2)
    }

    companion object{
        /**
         * Held in the companion, so one value is shared by all instances and outlives any single
         * activity. setupUI assigns it, and onDestroy swaps it for a no-op only while it still
         * holds this instance's hook.
         */
        lateinit var removeCourseInterface: RemoveCourseInterface
    }

    private val TAG = "BatchCreateActivityTAG"
    private val utils: Utils by inject()
    private val batchViewModel: BatchViewModel by inject()

    /**
     * All linked courses in server order. Add-mode selections are positions in this list, so its
     * order must stay the same between picking courses and submitting.
     */
    private val courseList = ArrayList<CourseOfferedItem>()
    /**
     * Names of the add-mode selections. showTags uses only whether this list is empty to choose
     * between the hint and the tags.
     */
    private val selectedCourseNames = ArrayList<String>()
    /**
     * Positions in courseList as returned by the dialog, not server ids. callRegisterBatchAPI maps
     * them to _id strings.
     */
    private val selectedCourseIDs = ArrayList<Int>()
    /**
     * Rebuilt by showTags from selectedCourseIDs and passed to the tag adapter.
     */
    private val finalCourseList = ArrayList<CourseOfferedItem>()
    private lateinit var courseTagAdapter: CourseTagAdapter

    /**
     * Filled together with courseList from the same response, with each course converted to the V2
     * type. Edit-mode positions index into this list.
     */
    private val courseOfferedListV2 = ArrayList<RespBatchesInOrganisationV2.Batche.CourseOfferedV2>()
    /**
     * Courses the edited batch already has, taken from the V2 batch fetch. getPreSelectedIDsList
     * turns them into positions.
     */
    private val selectedCourseOfferedListV2 = ArrayList<RespBatchesInOrganisationV2.Batche.CourseOfferedV2>()
    /**
     * Edit-mode positions in courseOfferedListV2. The dialog also receives this list as its
     * preselection.
     */
    private val selectedCourseIDsV2 = ArrayList<Int>()
    private val selectedCourseNamesV2 = ArrayList<String>()
    private val finalCourseListV2 = ArrayList<RespBatchesInOrganisationV2.Batche.CourseOfferedV2>()
    private lateinit var courseTagAdapterV2: CourseTagAdapterV2

    /**
     * Set only in edit mode, from the "current_batch" extra. Its _id picks the batch in the V2
     * fetch and in the update request.
     */
    private var currentBatch: RespBatchesInOrganisation.Batche? = null

    private var mode: String = ""
    /**
     * This instance's own hook, kept so onDestroy can tell whether the shared companion hook still
     * belongs to it.
     */
    private var removeHook: RemoveCourseInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_create)
        if (intent.getStringExtra("mode") != null) mode = intent.getStringExtra("mode")!!
        courseTagAdapter = CourseTagAdapter(ArrayList(),this@BatchCreateActivity)
        // The linked-course fetch starts before the views are wired, and its observer fills the
        // lists whenever the response arrives. The dialogs are built from whatever the lists hold
        // at the moment of the click.
        callLinkedCoursesAPI()
        setupUI()
    }

    private fun setupUI() {
        /**
         * mode = "add" => Create Batch
         * mode = "edit" => Update Batch
         * Depending on the mode, the UI elements are changed
         */
        when (mode) {
            "add" -> {
                /**
                 * Setup toolbar heading and redirect on clicking back button
                 */
                findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.create_batch)
                // In add mode, tapping the toolbar goes back without setting a result.
                findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
                    super.onBackPressed()
                }

                findViewById<MaterialButton>(ViewIds.btnCreateBatch).setOnClickListener {
                    callRegisterBatchAPI()
                }

                findViewById<ConstraintLayout>(ViewIds.clSelectCourse).setOnClickListener {
                    showMultiSelectDialog()
                }
            }

            "edit" -> {
                /**
                 * Fetch batch data from intent
                 */
                if (intent.getParcelableExtra<RespBatchesInOrganisation.Batche>("current_batch") != null)
                    // Edit mode needs this extra with non-null isPublic and instantApprove,
                    // because the !! reads below throw otherwise.
                    currentBatch = intent.getParcelableExtra("current_batch")

                findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.edit_batch)
                findViewById<TextInputEditText>(ViewIds.etBatchName).setText(currentBatch?.name)
                // The switch means private, so its state is the inverse of isPublic. The branch
                // below repeats what the switch listener does, because the listener is attached
                // later and does not fire for this initial state.
                findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).isChecked = !currentBatch?.isPublic!!
                if (!currentBatch?.isPublic!!) {
                    findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isEnabled = false
                    findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isChecked = false
                    findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).setTextColor(
                            resources.getColor(
                                    R.color.admin_checkbox_deselected_color
                            )
                    )
                    findViewById<TextView>(ViewIds.tvVisibilityMessage).text =
                            getString(R.string.your_batch_is_currently_only_visible_to_you)
                    findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).text =
                            getString(R.string.private_batch)
                } else {
                    findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).setTextColor(
                            resources.getColor(
                                    R.color.mainblue
                            )
                    )
                    findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isEnabled = true
                    findViewById<TextView>(ViewIds.tvVisibilityMessage).text =
                            getString(R.string.your_batch_is_visible_to_everyone)
                    findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).text =
                            getString(R.string.public_batch)
                }

                // Runs after the branch above. For a private batch, this re-applies the stored
                // instantApprove value to the box that was just unchecked and disabled.
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isChecked = currentBatch?.instantApprove!!
                findViewById<MaterialButton>(ViewIds.btnCreateBatch).text = getString(R.string.edit_batch)

                findViewById<MaterialButton>(ViewIds.btnCreateBatch).setOnClickListener {
                    callUpdateBatchAPI()
                }
                // Edit mode returns RESULT_CANCELED here, while a saved update returns RESULT_OK,
                // so the caller can tell the two apart.
                findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
                    setResult(RESULT_CANCELED, Intent())
                    finish()
                }

                // Runs after currentBatch is set, because its observer matches batches against
                // currentBatch._id.
                callFetchAllBatchesInOrganisationV2API()
                findViewById<ConstraintLayout>(ViewIds.clSelectCourse).setOnClickListener {
                    showMultiSelectDialogV2()
                }
            }
        }

        // Checked means private. A private batch cannot auto-approve, so the checkbox is cleared
        // and disabled. Turning the switch off re-enables the box but leaves it unticked.
        findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isEnabled = false
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isChecked = false
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).setTextColor(
                        resources.getColor(
                                R.color.admin_checkbox_deselected_color
                        )
                )
                findViewById<TextView>(ViewIds.tvVisibilityMessage).text =
                        getString(R.string.your_batch_is_currently_only_visible_to_you)
                findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).text =
                        getString(R.string.private_batch)
            } else {
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).setTextColor(
                        resources.getColor(
                                R.color.mainblue
                        )
                )
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isEnabled = true
                findViewById<TextView>(ViewIds.tvVisibilityMessage).text =
                        getString(R.string.your_batch_is_visible_to_everyone)
                findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).text =
                        getString(R.string.public_batch)
            }
        }

        // Selections are stored as positions rather than ids, so each removal callback first turns
        // the removed course back into a list position.
        removeCourseInterface = object : RemoveCourseInterface {
            override fun onRemove(courseOfferedItem: CourseOfferedItem) {
                // Example: courseList [A, B, C] with selectedCourseIDs [0, 2]. Removing C finds
                // position 2 and leaves [0]; C's name is removed and showTags redraws only A. A
                // course that is not in courseList leaves id at -1, which matches no selection.
                finalCourseList.removeAll { item -> item._id == courseOfferedItem._id }

                var id = -1
                for (item in courseList) {
                    if (item._id == courseOfferedItem._id) id = courseList.indexOf(item)
                }

                // On an ArrayList<Int>, Kotlin's remove takes the Int as an element value, not an
                // index, so position 2 is removed wherever it sits in the list.
                if (selectedCourseIDs.contains(id)) {
                    selectedCourseIDs.remove(id)
                }

                selectedCourseNames.remove(courseOfferedItem.name)
                showTags()
            }

            override fun onRemoveV2(courseV2: RespBatchesInOrganisationV2.Batche.CourseOfferedV2) {
                // Mirrors onRemove against courseOfferedListV2 and the V2 selections, then redraws
                // through showTagsV2.
                finalCourseListV2.removeAll { item -> item._id == courseV2._id }

                var id = -1
                for (item in courseOfferedListV2) {
                    if (item._id == courseV2._id) id = courseOfferedListV2.indexOf(item)
                }

                if (selectedCourseIDsV2.contains(id)) {
                    selectedCourseIDsV2.remove(id)
                }

                selectedCourseNamesV2.remove(courseV2.name)
                showTagsV2()
            }

        }
        removeHook = removeCourseInterface
    }

    /**
     *
     *
     * Create batch
     *
     */

    /**
     * Show MultiSelectDialog to choose courses
     */
    private fun showMultiSelectDialog(){
        // The dialog ids are list positions, so the ids it returns index straight into courseList.
        val multiSelectModels = getMultiSelectModelList(courseList)
        MultiSelectDialog()
            .title("Select Courses")
            .titleSize(20F)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .multiSelectList(multiSelectModels) // the multi select model list with ids and name
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?,
                    dataString: String?
                ) {
                    // Selections are merged into the existing ones and duplicates are skipped, so
                    // a course unticked in the dialog stays selected until its tag is removed.
                    // Names and ids are read by the same index i, which relies on the dialog
                    // returning both lists in step.
                    if (selectedIds != null) {
                        for (i in selectedIds.indices){
                            if (selectedNames != null) {
                                if (!selectedCourseNames.contains(selectedNames[i])){
                                    selectedNames[i]?.let { selectedCourseNames.add(it) }
                                }
                            }
                            if (!selectedCourseIDs.contains(selectedIds[i])){
                                selectedCourseIDs.add(selectedIds[i])
                            }
                        }
                        showTags()
                    }
                }

                // Cancelling keeps the current selection and tags unchanged.
                override fun onCancel() {

                }
            })
            .show(supportFragmentManager, TAG)
    }

    /**
     * MultiSelectDialog Helper function to add values to the model
     */
    private fun getMultiSelectModelList(courseList: ArrayList<CourseOfferedItem>):ArrayList<MultiSelectModel>{
        val mSelectModels = ArrayList<MultiSelectModel>()
        for (i in courseList.indices) {
            // Example: courses [Math, Art] give the models (0, Math) and (1, Art).
            mSelectModels.add(MultiSelectModel(i, courseList[i].name))
        }
        return mSelectModels
    }

    /**
     * Add selected courses to tags
     */
    private fun showTags() {
        // Cleared first so repeated calls do not pile up tags. The hint shows only when no names
        // are selected.
        finalCourseList.clear()
        if (selectedCourseNames.isEmpty()){
            findViewById<TextView>(ViewIds.tvHintSelectCourse).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.rvCourseTags).visibility = View.GONE
        }else{
            selectedCourseIDs.forEach {
                // Tags follow the order of selectedCourseIDs, which is the order the courses were
                // picked, not courseList order.
                finalCourseList.add(courseList[it])
            }
            findViewById<TextView>(ViewIds.tvHintSelectCourse).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.rvCourseTags).visibility = View.VISIBLE
            val flm = FlexboxLayoutManager(this@BatchCreateActivity, FlexDirection.ROW)
            flm.justifyContent = 0
            findViewById<RecyclerView>(ViewIds.rvCourseTags).layoutManager = flm
            // A new adapter over finalCourseList replaces the previous one on every call, so the
            // list always shows the freshly rebuilt tags.
            findViewById<RecyclerView>(ViewIds.rvCourseTags).adapter = CourseTagAdapter(finalCourseList,this@BatchCreateActivity)
        }
    }

    /**
     * Fetch courses available in organisation to show in the multiselect dialog
     */
    private fun callLinkedCoursesAPI(){
        // The organisation id is read from the my_organization preference.
        val request = ReqFetchOrgCourses(
            Prefs.getString("my_organization","")
        )
        batchViewModel.fetchLinkedCoursesInOrg(request)
        batchViewModel.getLinkedCoursesInOrganisation().observe(this){
            if (it != null){
                // An empty courseOffered list leaves both lists untouched, and a null one throws
                // at the !! read.
                if (it.courseOffered!!.isNotEmpty()){
                    courseList.clear()
                    it.courseOffered.forEach { courseOfferedItem ->
                        if (courseOfferedItem != null) {
                            // Each non-null course is appended to courseList and, as a V2 copy, to
                            // courseOfferedListV2 in the same step.
                            courseList.add(courseOfferedItem)

                            val courseOfferedV2 = RespBatchesInOrganisationV2.Batche.CourseOfferedV2(
                                    courseOfferedItem._id,
                                    courseOfferedItem.name
                            )
                            courseOfferedListV2.add(courseOfferedV2)
                        }
                    }
                    // In edit mode the batch's own courses may have arrived first; they are preselected now
                    if (selectedCourseIDsV2.isEmpty() && selectedCourseOfferedListV2.isNotEmpty()) getPreSelectedIDsList()
                }
            }
        }
        // Reports fetch errors. callRegisterBatchAPI and callUpdateBatchAPI remove this observer
        // along with the others on batchError, then add their own.
        batchViewModel.batchError().observe(this){ error ->
            utils.showError(error)
        }
    }

    /**
     * Call batch register api
     */
    private fun callRegisterBatchAPI(){
        // Checks run in this order: a blank name sets a field error, then an empty course
        // selection shows a toast. Only after both pass is the request sent.
        val batchName = findViewById<TextInputEditText>(ViewIds.etBatchName).text.toString()
        if (batchName.isNotBlank()){
            val courseOffered = ArrayList<String>()
            if (selectedCourseIDs.isNotEmpty()){
                selectedCourseIDs.forEach {
                    // Maps each selected position to the course's server _id. A course without an
                    // _id throws here.
                    courseOffered.add(courseList[it]._id!!)
                }
            }else{
                Toast.makeText(this@BatchCreateActivity,"Select at least 1 course",Toast.LENGTH_SHORT).show()
                return
            }

            // The public flag is the inverse of the private switch, the same as in the update
            // request.
            val batch = ReqAddBatch(
                    batchName,
                    Prefs.getString("my_organization",""),
                    !findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).isChecked,
                    courseOffered,
                    findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isChecked,
                    "Batch"
            )
            batchViewModel.registerBatch(batch)
            // The observers on the add response, loader and error are removed before they are
            // added again, so pressing the button twice does not stack callbacks. Removing the
            // batchError observers also drops the one from callLinkedCoursesAPI.
            batchViewModel.getAddBatchResponse().removeObservers(this)
            batchViewModel.batchLoader().removeObservers(this)
            batchViewModel.batchError().removeObservers(this)
            batchViewModel.getAddBatchResponse().observe(this) {
                if (it != null) {
                    Toast.makeText(this@BatchCreateActivity, "Batch created successfully", Toast.LENGTH_SHORT).show()
                    // Builds the new batch locally for BatchManageActivity from the response id
                    // and the submitted values. The batch code is empty, the deletion time is null
                    // and the user count is zero.
                    val currentBatch = RespBatchesInOrganisation.Batche(
                            it.batchId,
                            "",
                            courseOffered,
                            null,
                            findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isChecked,
                            !findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).isChecked,
                            batchName,
                            0
                    )
                    val manageBatchIntent = Intent(this@BatchCreateActivity, BatchManageActivity::class.java)
                    manageBatchIntent.putExtra("batchID", it.batchId)
                    manageBatchIntent.putExtra("current_batch", currentBatch)
                    startActivity(manageBatchIntent)
                    // Finishing takes this form off the back stack, so going back from the manage
                    // screen skips it.
                    finish()
                }
            }
            // While a request is loading, the button is hidden and the progress bar is shown,
            // which prevents a second submit during the request.
            batchViewModel.batchLoader().observe(this) { isLoading ->
                findViewById<ProgressBar>(ViewIds.pbBatchLoader).visibility =
                        if (isLoading) View.VISIBLE else View.GONE
                findViewById<MaterialButton>(ViewIds.btnCreateBatch).visibility =
                        if (isLoading) View.GONE else View.VISIBLE
            }
            batchViewModel.batchError().observe(this) { error ->
                utils.showError(error)
            }
        }else{
            findViewById<TextInputEditText>(ViewIds.etBatchName).setError("Enter Batch Name")
        }
    }


    /**
     *
     *
     * Update Batch
     *
     */

    /**
     * Fetch batches to show linked courses
     */
    private fun callFetchAllBatchesInOrganisationV2API(){

        val reqBatches = ReqBatchesInOrganisationV2(
                Prefs.getString("my_organization","")
        )
        batchViewModel.fetchAllBatchesInOrganisationV2(reqBatches)
        batchViewModel.batchesInOrganisationV2Response().observe(this){
            if (it != null){
                // Only the batch whose _id equals currentBatch's adds courses. A null batches list
                // throws at the !!, and so does a matching batch whose courseOffered is null.
                it.batches!!.forEach { batchesItem ->
                    if (batchesItem?._id == currentBatch?._id){
                        if (batchesItem?.courseOffered?.isNotEmpty()!!){
                            batchesItem.courseOffered!!.forEach { courseOfferedV2 ->
                                if (courseOfferedV2 != null) {
                                    // Kept as V2 objects. They become positions only once
                                    // courseOfferedListV2 holds the linked courses.
                                    selectedCourseOfferedListV2.add(courseOfferedV2)
                                }
                            }

                            /**
                             * Call helper function to add previously linked courses to selectedCourseNamesV2 and selectedCourseIDsV2
                             */
                            getPreSelectedIDsList()
                        }
                    }
                }
            }
        }
        // Shows a fixed message instead of the error passed in. It sits beside the observer from
        // callLinkedCoursesAPI, so one error shows both messages until an update call removes
        // them.
        batchViewModel.batchError().observe(this){
            utils.showError("Error occurred while fetching batches")
        }

    }

    /**
     * Helper function to show linked courses initially and add them to selectedCourseNamesV2 and selectedCourseIDsV2
     */
    private fun getPreSelectedIDsList(){
        // Maps each preselected course to its position in courseOfferedListV2 by _id. Example:
        // linked courses [A, B, C] and batch courses [C, A] give selectedCourseIDsV2 [2, 0] and
        // names [C, A]. A batch course that is not in the linked list is skipped. If
        // courseOfferedListV2 is still empty, this adds nothing, and the linked-course observer
        // calls it again once the courses arrive.
        selectedCourseOfferedListV2.forEach { selectedCourseOfferedV2 ->
            courseOfferedListV2.forEachIndexed { index, courseOffered ->
                if (selectedCourseOfferedV2._id == courseOffered._id){
                    selectedCourseIDsV2.add(index)
                    // A matched course with a null name throws at the !!.
                    selectedCourseNamesV2.add(selectedCourseOfferedV2.name!!)
                }
            }
        }
        // Redraws even when nothing matched, which shows the hint.
        showTagsV2()
    }


    /**
     * MultiSelectDialog Helper function to add values to the model
     */
    private fun getMultiSelectModelListV2(courseList: ArrayList<RespBatchesInOrganisationV2.Batche.CourseOfferedV2>):ArrayList<MultiSelectModel>{
        val mSelectModels = ArrayList<MultiSelectModel>()
        for (i in courseList.indices) {
            mSelectModels.add(MultiSelectModel(i, courseList[i].name))
        }
        return mSelectModels
    }

    /**
     * Show MultiSelectDialog to choose courses, with the linked courses preselected
     */
    private fun showMultiSelectDialogV2(){
        // Built from courseOfferedListV2, so the ids the dialog returns are positions in that
        // list.
        val multiSelectModels = getMultiSelectModelListV2(courseOfferedListV2)
        MultiSelectDialog()
            .title("Select Courses")
            .titleSize(20F)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .preSelectIDsList(selectedCourseIDsV2)
            .multiSelectList(multiSelectModels) // the multi select model list with ids and name
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                        selectedIds: ArrayList<Int>?,
                        selectedNames: ArrayList<String>?,
                        dataString: String?
                ) {
                    if (selectedIds != null) {
                        // Names and IDs are replaced by this submission.
                        selectedCourseNamesV2.clear()
                        selectedCourseIDsV2.clear()
                        // Unlike add mode, the result replaces the selection. The dialog opens
                        // with the current positions preselected and returns the full chosen set.
                        for (i in selectedIds.indices){
                            if (selectedNames != null) {
                                if (!selectedCourseNamesV2.contains(selectedNames[i])){
                                    selectedNames[i]?.let { selectedCourseNamesV2.add(it) }
                                }
                            }
                            if (!selectedCourseIDsV2.contains(selectedIds[i])){
                                selectedCourseIDsV2.add(selectedIds[i])
                            }
                        }
                        showTagsV2()
                    }
                }

                // Cancelling leaves the selection and tags unchanged.
                override fun onCancel() {

                }
            })
            .show(supportFragmentManager, TAG)
    }

    /**
     * Add selected courses to tags
     */
    private fun showTagsV2() {
        // Works like showTags, but over the edit-mode lists and with the V2 tag adapter.
        finalCourseListV2.clear()
        if (selectedCourseNamesV2.isEmpty()){
            findViewById<TextView>(ViewIds.tvHintSelectCourse).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.rvCourseTags).visibility = View.GONE
        }else{
            selectedCourseIDsV2.forEach {
                finalCourseListV2.add(courseOfferedListV2[it])
            }
            findViewById<TextView>(ViewIds.tvHintSelectCourse).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.rvCourseTags).visibility = View.VISIBLE
            val flm = FlexboxLayoutManager(this@BatchCreateActivity, FlexDirection.ROW)
            flm.justifyContent = 0
            findViewById<RecyclerView>(ViewIds.rvCourseTags).layoutManager = flm
            findViewById<RecyclerView>(ViewIds.rvCourseTags).adapter = CourseTagAdapterV2(finalCourseListV2,this@BatchCreateActivity,1)
        }
    }

    /**
     * Call update batch API
     */
    private fun callUpdateBatchAPI(){
        // Runs the same checks as callRegisterBatchAPI, a blank name and then an empty selection,
        // before any request is sent.
        val batchName = findViewById<TextInputEditText>(ViewIds.etBatchName).text.toString()
        if (batchName.isNotBlank()){
            val courseOffered = ArrayList<String>()
            if (selectedCourseIDsV2.isNotEmpty()){
                selectedCourseIDsV2.forEach {
                    // Maps each position to the course's server _id. Because the dialog replaces
                    // the selection, this list is the full course set the batch will have.
                    courseOffered.add(courseOfferedListV2[it]._id!!)
                }
            }else{
                Toast.makeText(this@BatchCreateActivity,"Select at least 1 course",Toast.LENGTH_SHORT).show()
                return
            }

            // Sends currentBatch's id together with the complete course list and the current flag
            // and name values.
            val reqUpdateBatch = ReqBatchUpdate(
                    currentBatch?._id,
                    courseOffered,
                    findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isChecked,
                    !findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).isChecked,
                    batchName
            )

            batchViewModel.updateBatch(reqUpdateBatch)
            // Removes the existing observers before adding new ones, as in callRegisterBatchAPI,
            // so repeated presses do not stack callbacks.
            batchViewModel.batchUpdateResponse().removeObservers(this)
            batchViewModel.batchLoader().removeObservers(this)
            batchViewModel.batchError().removeObservers(this)
            // On a response, rebuilds the batch with the new fields and keeps the batch code,
            // deletion time and users from currentBatch. It is returned to the caller with
            // RESULT_OK; no new screen is started.
            batchViewModel.batchUpdateResponse().observe(this){
                Toast.makeText(this@BatchCreateActivity, "Batch updated successfully", Toast.LENGTH_SHORT).show()
                val updatedBatch = RespBatchesInOrganisation.Batche(
                        currentBatch?._id,
                        currentBatch?.batchCode,
                        courseOffered,
                        currentBatch?.deletedAt,
                        findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isChecked,
                        !findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).isChecked,
                        batchName,
                        currentBatch?.users
                )
                val manageBatchIntent = Intent(this@BatchCreateActivity, BatchManageActivity::class.java)
                manageBatchIntent.putExtra("current_batch", updatedBatch)
                manageBatchIntent.putExtra("batchID", updatedBatch._id)
                setResult(RESULT_OK, manageBatchIntent)
                finish()
            }
            batchViewModel.batchLoader().observe(this) { isLoading ->
                findViewById<ProgressBar>(ViewIds.pbBatchLoader).visibility =
                        if (isLoading) View.VISIBLE else View.GONE
                findViewById<MaterialButton>(ViewIds.btnCreateBatch).visibility =
                        if (isLoading) View.GONE else View.VISIBLE
            }
            batchViewModel.batchError().observe(this) { error ->
                utils.showError(error)
            }
        }else{
            findViewById<TextInputEditText>(ViewIds.etBatchName).setError("Enter Batch Name")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        batchViewModel.disposeElements()
        // Resets the shared hook only if it still holds this instance's object, so a newer
        // instance that has already replaced it keeps its own. A no-op is used because a lateinit
        // property cannot be set back to null.
        if (removeHook != null && removeCourseInterface === removeHook) {
            removeCourseInterface = object : RemoveCourseInterface {
                override fun onRemove(courseOfferedItem: CourseOfferedItem) {}
                override fun onRemoveV2(courseV2: RespBatchesInOrganisationV2.Batche.CourseOfferedV2) {}
            }
        }
        removeHook = null
    }
}
