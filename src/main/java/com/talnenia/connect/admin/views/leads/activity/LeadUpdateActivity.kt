/*
 * Edits an existing lead passed in the launching intent and sends the changes to the server. The
 * form is filled from that lead, and the organisation's linked courses are fetched into
 * courseOfferedListV2. The multi-select dialog and selectedCourseIDsV2 both refer to courses by
 * their position in that list. showTagsV2 turns those positions back into course objects for the
 * tag list, and callUpdateLeadAPI turns them into course _id strings for the request. The static
 * removeCourseInterface undoes one selection; setupUI installs it and onDestroy resets it to a
 * no-op only while this instance still owns it.
 */
package com.talnenia.connect.admin.views.leads.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.chirm.connect.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisationV2
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.model.leads.ReqUpdateLead
import com.talnenia.connect.admin.model.leads.RespFetchLeads
import com.talnenia.connect.admin.views.batch.adapter.CourseTagAdapterV2
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.leads.viewmodel.LeadsViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import java.util.ArrayList

class LeadUpdateActivity : AppCompatActivity() {
    /**
     * Callbacks for removing a selected course; in this activity only onRemoveV2 does any work.
     */
    interface RemoveCourseInterface {
        fun onRemove(courseOfferedItem: CourseOfferedItem)
        fun onRemoveV2(courseV2: RespBatchesInOrganisationV2.Batche.CourseOfferedV2)
    }

    private lateinit var courseTagAdapterV2: CourseTagAdapterV2
    private val utils:Utils by inject()
    private val leadsViewModel: LeadsViewModel by inject()
    /**
     * Replaced in onCreate only when the intent carries a "lead" extra; otherwise the form fills
     * from this default instance.
     */
    private var lead: RespFetchLeads? = RespFetchLeads()
    /**
     * Display labels whose positions map to server codes: 0 is PotentialLead, 1 is ClaimedLead and
     * 2 is LostLead. The when blocks in setupUI and callUpdateLeadAPI rely on this order, so
     * changing a label or the order means updating both.
     */
    private val leadTypes = arrayOf("Potential Lead", "Claimed Lead", "Lost Lead")


    companion object {
        // Static, so it outlives the activity and holds an object that captures it; reading it
        // before any setupUI has run throws UninitializedPropertyAccessException.
        lateinit var removeCourseInterface: RemoveCourseInterface

        // No-op replacement that onDestroy stores so the static field stops referring to a
        // destroyed activity.
        private val emptyRemoveCourseInterface = object : RemoveCourseInterface {
            override fun onRemove(courseOfferedItem: CourseOfferedItem) {}
            override fun onRemoveV2(courseV2: RespBatchesInOrganisationV2.Batche.CourseOfferedV2) {}
        }
    }

    /**
     * Remembers the callback this instance installed, so onDestroy of an older instance cannot
     * overwrite a newer instance's callback.
     */
    private var ownRemoveCourseInterface: RemoveCourseInterface? = null

    private val TAG = "LeadUpdateActivityTAG"
    private val REQUEST_CODE_UPDATE = 1001
    private val batchViewModel: BatchViewModel by inject()
    private val courseList = ArrayList<CourseOfferedItem>()
    private val courseOfferedListV2 = ArrayList<RespBatchesInOrganisationV2.Batche.CourseOfferedV2>() // Contains course offered items data from api
    private val selectedCourseOfferedListV2 = ArrayList<RespBatchesInOrganisationV2.Batche.CourseOfferedV2>()
    /**
     * Positions stay meaningful only while courseOfferedListV2 keeps its order, because they are
     * read back by index in showTagsV2, onRemoveV2 and callUpdateLeadAPI.
     */
    private val selectedCourseIDsV2 = ArrayList<Int>() // Contains the indices of the selected courses from CourseOfferedListV2
    private val selectedCourseNamesV2: ArrayList<String> = ArrayList() // contains the names of the selected courses
    private val finalCourseListV2 = ArrayList<RespBatchesInOrganisationV2.Batche.CourseOfferedV2>() // contains course offered items to show as tags (course selected from the dialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_update)
        // Must run before setupUI, which reads lead to fill the form.
        intent.getParcelableExtra<RespFetchLeads>("lead")?.let {
            lead = it
        }
        callLinkedCoursesAPI()
        setupUI()

        leadsViewModel.getLeadsError().observe(this) {
            utils.showError(it)
        }
        leadsViewModel.updateLeadResponse().observe(this) {
            utils.showMessage("Lead updated")
            val intent = Intent()
            intent.putExtra("updated_lead", it.updatedLead)
            // The result code is REQUEST_CODE_UPDATE (1001), not RESULT_OK, so the caller has to
            // check for 1001 to read "updated_lead".
            setResult(REQUEST_CODE_UPDATE, intent)
            finish()
        }
        batchViewModel.getLinkedCoursesInOrganisation().observe(this) {
            // The !! throws if courseOffered is null; an empty list leaves both lists untouched.
            // Only courseList is cleared here, so courseOfferedListV2 keeps earlier entries and
            // these are appended after them.
            if (it.courseOffered!!.isNotEmpty()) {
                courseList.clear()
                for (course in it.courseOffered) {
                    // Null entries are skipped, so positions in courseOfferedListV2 count only
                    // non-null courses.
                    course?.let { myCourse ->
                        courseList.add(myCourse)
                        val itemV2 = RespBatchesInOrganisationV2.Batche.CourseOfferedV2(
                            myCourse._id,
                            myCourse.name
                        )
                        courseOfferedListV2.add(itemV2)
                    }
                }
            }
        }
        batchViewModel.batchError().observe(this) {
            utils.showError(it)
        }
    }

    private fun setupUI() {
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar)
            .findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text =
            getString(R.string.update_lead)
        // A tap anywhere on the toolbar acts as back.
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }
        findViewById<TextInputEditText>(com.connect.talnenia.R.id.etName).setText(lead?.name)
        findViewById<TextInputEditText>(com.connect.talnenia.R.id.etPhone).setText(lead?.contact)
        findViewById<TextInputEditText>(com.connect.talnenia.R.id.etQuery).setText(lead?.description)
        val arrayAdapter = ArrayAdapter(this, R.layout.dropdown_menu_popup_item, leadTypes)
        findViewById<AutoCompleteTextView>(com.connect.talnenia.R.id.actvType).setAdapter(arrayAdapter)

        // Maps the stored server code to its label. A null or unknown code gives an empty field,
        // which blocks the update until a type is picked. Passing false disables filtering, so the
        // dropdown still offers all three labels.
        findViewById<AutoCompleteTextView>(com.connect.talnenia.R.id.actvType).setText(
            when (lead?.leadType) {
                "ClaimedLead" -> leadTypes[1]
                "LostLead" -> leadTypes[2]
                "PotentialLead" -> leadTypes[0]
                else -> ""
            }, false
        )
        findViewById<ConstraintLayout>(com.connect.talnenia.R.id.clSelectCourse).setOnClickListener { showMultiSelectDialogV2() }
        findViewById<MaterialButton>(com.connect.talnenia.R.id.btnUpdateLead).setOnClickListener {
            callUpdateLeadAPI()
        }

        removeCourseInterface = object : RemoveCourseInterface {

            override fun onRemove(courseOfferedItem: CourseOfferedItem) {
            }

            override fun onRemoveV2(courseV2: RespBatchesInOrganisationV2.Batche.CourseOfferedV2) {
                // Finds the course's position in courseOfferedListV2 by _id, and the last match
                // wins. If nothing matches it stays -1, which no selected position equals.
                var removeItem = -1
                finalCourseListV2.removeAll { it._id == courseV2._id }
                courseOfferedListV2.forEach {
                    if (it._id == courseV2._id) {
                        removeItem = courseOfferedListV2.indexOf(it)
                    }
                }
                if (selectedCourseIDsV2.contains(removeItem)) {
                    // On an ArrayList<Int>, Kotlin's remove(Int) removes the matching value, not
                    // the element at that position.
                    selectedCourseIDsV2.remove(removeItem)
                }
                // Names are removed by value; this path does not call showTagsV2, so the hint and
                // tag visibility are not updated.
                selectedCourseNamesV2.remove(courseV2.name)
                courseTagAdapterV2 = CourseTagAdapterV2(finalCourseListV2, this@LeadUpdateActivity,2)
                courseTagAdapterV2.notifyDataSetChanged()
            }

        }
        // Records ownership so onDestroy can tell whether the static callback is still this one.
        ownRemoveCourseInterface = removeCourseInterface

    }

    private fun showMultiSelectDialogV2() {
        // Each item's id is its position in courseOfferedListV2, which is what lets
        // selectedCourseIDsV2 preselect the current choices.
        val list = getMultiSelectModelListV2(this.courseOfferedListV2)
        MultiSelectDialog()
            .title("Select Courses")
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .preSelectIDsList(selectedCourseIDsV2)
            .multiSelectList(list)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?,
                    dataString: String?
                ) {
                    // A null id list ignores the submission and keeps the previous selection.
                    // Otherwise both lists are rebuilt with duplicates skipped, for example ids
                    // [0,2] with names [Math, Art] give exactly those two entries.
                    selectedIds?.let {
                        selectedCourseNamesV2.clear()
                        selectedCourseIDsV2.clear()
                        // Assumes selectedNames has the same size and order as selectedIds. Names
                        // and IDs are both rebuilt from this submission.
                        for (i in 0 until it.size) {
                            if (!selectedCourseNamesV2.contains(selectedNames?.get(i))) {
                                selectedNames?.get(i)?.let { name -> selectedCourseNamesV2.add(name) }
                            }
                            if (!selectedCourseIDsV2.contains(it[i])) {
                                selectedCourseIDsV2.add(it[i])
                            }
                        }
                        showTagsV2()
                    }
                }

                override fun onCancel() {

                }

            })
            .show(supportFragmentManager, TAG)

    }

    private fun showTagsV2() {
        // Rebuilt from scratch on each call, so removals made earlier through onRemoveV2 are not
        // lost.
        finalCourseListV2.clear()
        // Emptiness is checked on the names, but the tags are built from the positions; onSelected
        // rebuilds both lists together.
        if (selectedCourseNamesV2.isEmpty()) {
            findViewById<TextView>(com.connect.talnenia.R.id.tvHintSelectCourse).visibility = View.VISIBLE
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvCourseTags).visibility = View.GONE
        } else {
            // map is used only for its side effect. Tags follow the order of selectedCourseIDsV2,
            // and a position beyond courseOfferedListV2 throws IndexOutOfBoundsException.
            selectedCourseIDsV2.map { finalCourseListV2.add(this@LeadUpdateActivity.courseOfferedListV2[it]) }
            findViewById<TextView>(com.connect.talnenia.R.id.tvHintSelectCourse).visibility = View.GONE
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvCourseTags).visibility = View.VISIBLE
            val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW).apply {
                justifyContent = JustifyContent.FLEX_START
            }
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvCourseTags).layoutManager = layoutManager
            // Each call attaches a new layout manager and a new adapter over finalCourseListV2.
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvCourseTags).adapter = CourseTagAdapterV2(finalCourseListV2, this,2)

        }

    }

    /**
     * Uses the position as the model id, so [Math, Art] becomes (0, "Math") and (1, "Art").
     */
    private fun getMultiSelectModelListV2(courseList: ArrayList<RespBatchesInOrganisationV2.Batche.CourseOfferedV2>): ArrayList<MultiSelectModel> {
        val list = ArrayList<MultiSelectModel>()
        for (i in courseList.indices) {
            list.add(MultiSelectModel(i, courseList[i].name))
        }
        return list
    }

    private fun callLinkedCoursesAPI() {
        // The organisation id comes from shared preferences and defaults to an empty string.
        val req = ReqFetchOrgCourses(Prefs.getString("my_organization", ""))
        batchViewModel.fetchLinkedCoursesInOrg(req)
    }

    private fun callUpdateLeadAPI() {
        val name = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etName).text.toString()
        val phone = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etPhone).text.toString()
        val query = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etQuery).text.toString()
        val type = findViewById<AutoCompleteTextView>(com.connect.talnenia.R.id.actvType).text.toString()
        // The query text is optional; name, phone and type are required before courses are
        // checked.
        if (name.isNotBlank() && phone.isNotBlank() && type.isNotBlank()) {
            val finalCourseIds = ArrayList<String>()
            if (selectedCourseIDsV2.isNotEmpty()) {
                selectedCourseIDsV2.forEach {
                    // A null _id is sent as an empty string and still counts toward the "at least
                    // 1 course" check.
                    finalCourseIds.add(courseOfferedListV2[it]._id?:"")
                }
            }
            if (finalCourseIds.isNotEmpty()) {
                // Any text other than the Claimed or Lost label, including "Potential Lead"
                // itself, is sent as PotentialLead.
                val req = ReqUpdateLead(
                    when (type) {
                        leadTypes[1] -> "ClaimedLead"
                        leadTypes[2] -> "LostLead"
                        else -> "PotentialLead"
                    },
                    phone = phone,
                    courseOffered = finalCourseIds,
                    leadID = lead?._id,
                    organization = Prefs.getString("my_organization", ""),
                    name = name,
                    description = query
                )
                leadsViewModel.updateLead(req)
            } else {
                utils.showError("Select at least 1 course")
            }
        } else {
            // Each blank required field gets its own error; the course check is not reached in
            // this branch.
            if (name.isBlank()) {
                findViewById<TextInputEditText>(com.connect.talnenia.R.id.etName).error = "Enter Name"
            }
            if (phone.isBlank()) {
                findViewById<TextInputEditText>(com.connect.talnenia.R.id.etPhone).error = "Enter Contact Number"
            }
            if (type.isBlank()) {
                findViewById<AutoCompleteTextView>(com.connect.talnenia.R.id.actvType).error = "Select Lead Type"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        leadsViewModel.disposeElements()
        batchViewModel.disposeElements()
        // The reset happens only if the static field still holds this instance's object, so a
        // newer activity that has already installed its own callback keeps it.
        if (ownRemoveCourseInterface != null && removeCourseInterface === ownRemoveCourseInterface) {
            removeCourseInterface = emptyRemoveCourseInterface
        }
        ownRemoveCourseInterface = null
    }
}
