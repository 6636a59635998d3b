/*
 * Shows one lead's name, contact, query, status and linked course names, with an initials badge
 * coloured by the lead's list position, plus message, dial and edit actions. onCreate reads the
 * lead and position from the intent and calls setupUI, which binds the views and asks
 * BatchViewModel for the organisation's courses. The observer registered next turns that LiveData
 * response into the lead's course names. Editing opens LeadUpdateActivity, and onActivityResult
 * rebuilds lead from the returned UpdatedLead and runs setupUI again.
 */
package com.talnenia.connect.admin.views.leads.activity

import android.graphics.Color
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.model.enquiry.RespFetchOrgCourses
import com.talnenia.connect.admin.model.leads.RespFetchLeads
import com.talnenia.connect.admin.model.leads.RespUpdateLead.UpdatedLead
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.leads.fragment.SendMessageFragment
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

class LeadDetailsActivity : AppCompatActivity() {

    /**
     * Read from the "Position" extra, default 0, and used modulo 4 to choose the badge colours;
     * for example, position 6 gives index 2, the green background with letterColors[2].
     */
    private var position: Int = 0
    private val batchViewModel by inject<BatchViewModel>()
    /**
     * Starts as an empty object, so setupUI can bind views even when no "lead" extra arrives.
     */
    private var lead: RespFetchLeads? = RespFetchLeads()
    private var updatedLead: UpdatedLead? = UpdatedLead()
    private val REQUEST_CODE_UPDATE = 1001
    /**
     * Indexed by status: 0 for claimed, 1 for potential and 2 for lost leads.
     */
    private val statusColors = listOf("#27B171", "#E4A84B", "#DC644A")
    /**
     * Paired by index with letterColors, so each background keeps its matching text colour.
     */
    private val bgColors = listOf(
        R.drawable.admin_red_circle_bg,
        R.drawable.admin_blue_circle_bg,
        R.drawable.admin_green_circle_bg,
        R.drawable.admin_yellow_circle_bg
    )
    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")
    /**
     * Holds the organisation's courses between emissions; it is cleared only when a new response
     * has at least one course.
     */
    private val courseList: ArrayList<CourseOfferedItem> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_details)
        // Replaces the default lead only when the extra is present and non-null.
        intent.getParcelableExtra<RespFetchLeads>("lead")?.let {
            lead = it
        }
        position = intent.getIntExtra("Position", 0)
        setupUI()


        batchViewModel.linkedCoursesInOrganisation.observe(this, object :
            Observer<RespFetchOrgCourses> {
            override fun onChanged(courses: RespFetchOrgCourses) {
                // A null or empty response leaves the previous courseList in place, and names are
                // still rebuilt from it.
                if (!courses.courseOffered.isNullOrEmpty()) {
                    courseList.clear()
                    // Null entries in the response are skipped.
                    for (course in courses.courseOffered!!) course?.let { courseList.add(it) }
                }
                val names = arrayListOf<String>()


                val courseIds = lead?.course

                // Keeps courseList order, not the order of lead.course. If the lead has ids [a, c]
                // and the organisation has courses a, b and c, the text shows the names of a and c
                // joined by ", ". A null lead.course matches nothing, so the text is empty.
                courseList.forEach { course ->
                    if (courseIds?.contains(course._id) == true) {
                        names.add(course.name ?: "")
                    }
                }

                findViewById<TextView>(ViewIds.tvLeadCourses).text =
                    names.joinToString(separator = ", ")
            }
        })


    }

    private fun setupUI() {

        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            getString(R.string.lead_details)
        // Tapping anywhere on the toolbar acts as the back action.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }



        // Runs on every setupUI call, so the course names refresh after an edit through the
        // observer set up in onCreate.
        fetchLinkedCoursesAPI()
        findViewById<TextView>(ViewIds.tvLeadInitials).text =
            TextUtils.getInitials(lead?.name ?: "")
        findViewById<TextView>(ViewIds.tvLeadInitials).setTextColor(
            Color.parseColor(
                letterColors[position % 4]
            )
        )
        findViewById<TextView>(ViewIds.tvLeadInitials).background = resources.getDrawable(
            bgColors[position % 4]
        )
        findViewById<TextView>(ViewIds.tvLeadName).text = lead?.name
        findViewById<TextView>(ViewIds.tvLeadContact).text = lead?.contact
        findViewById<TextView>(ViewIds.tvLeadQuery).text = lead?.description
        // Shown again before the when block, because an earlier run may have hidden it for an
        // unknown type.
        findViewById<TextView>(ViewIds.tvLeadStatus).visibility = View.VISIBLE
        // A null or unrecognised leadType hides the status label.
        when (lead?.leadType) {
            "ClaimedLead" -> {
                findViewById<TextView>(ViewIds.tvLeadStatus).text = "Claimed Lead"
                findViewById<TextView>(ViewIds.tvLeadStatus).setTextColor(
                    Color.parseColor(
                        statusColors[0]
                    )
                )
            }
            "PotentialLead" -> {
                findViewById<TextView>(ViewIds.tvLeadStatus).text = "Potential Lead"
                findViewById<TextView>(ViewIds.tvLeadStatus).setTextColor(
                    Color.parseColor(
                        statusColors[1]
                    )
                )
            }
            "LostLead" -> {
                findViewById<TextView>(ViewIds.tvLeadStatus).text = "Lost Lead"
                findViewById<TextView>(ViewIds.tvLeadStatus).setTextColor(
                    Color.parseColor(
                        statusColors[2]
                    )
                )
            }
            else -> {
                ViewUtils.hide(findViewById<TextView>(ViewIds.tvLeadStatus))
            }
        }

        findViewById<ImageView>(ViewIds.ivMessage).setOnClickListener {

            // The message sheet opens only for a non-blank contact; otherwise the tap does
            // nothing.
            if (!lead?.contact.isNullOrBlank()) {
                val sendMessageFragment =
                    SendMessageFragment(listOf(lead?.contact ?: ""))
                sendMessageFragment.show(supportFragmentManager, "Send Message")
            }

        }

        findViewById<ImageView>(ViewIds.ivCall).setOnClickListener {
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.parse("tel:" + lead?.contact)
            startActivity(dialIntent)
        }

        findViewById<ImageView>(ViewIds.ivEdit).setOnClickListener {
            val updateIntent = Intent(this, LeadUpdateActivity::class.java)
            // The lead as currently shown goes to the editor, and its reply is handled in
            // onActivityResult.
            updateIntent.putExtra("lead", lead)
            startActivityForResult(updateIntent, REQUEST_CODE_UPDATE)
        }
    }

    private fun fetchLinkedCoursesAPI() {
        val orgId = Prefs.getString("my_organization", "")
        val reqFetchOrgCourses = ReqFetchOrgCourses(orgId)
        batchViewModel.fetchLinkedCoursesInOrg(reqFetchOrgCourses)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The check compares the result code, not the request code, against REQUEST_CODE_UPDATE.
        if (resultCode == REQUEST_CODE_UPDATE) {
            // Without the extra, updatedLead keeps its earlier value, which starts as a default
            // UpdatedLead, so lead is still rebuilt below.
            data?.getParcelableExtra<UpdatedLead?>("updated_lead")?.let {
                updatedLead = it
            }

            updatedLead?.let {
                // The arguments are positional and must follow the parameter order of the
                // RespFetchLeads constructor.
                lead = RespFetchLeads(
                    it.leadType,
                    it.__v,
                    it._id,
                    it.contact,
                    it.course,
                    it.created_at,
                    it.deletedAt,
                    it.name,
                    it.orgId,
                    it.updated_at,
                    it.description
                )
                // Rebinds every view, replaces the click listeners and refetches the courses,
                // while the single observer from onCreate stays registered.
                setupUI()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        batchViewModel.disposeElements()
    }

}
