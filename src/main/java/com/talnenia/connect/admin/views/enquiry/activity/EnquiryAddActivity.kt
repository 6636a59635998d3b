/*
 * Collects a new enquiry from a form and submits it through EnquiryViewModel. onCreate asks for
 * the organisation's courses, builds the spinners and their buttons, and then observes three
 * view-model streams: errors, the course list and the store result. Spinner choices are held in
 * the fields course, enquiryType and status until the add button runs callStoreEnquiryAPI. That
 * method checks the eleven text fields, builds a Detail inside a ReqStoreEnquiry and sends it. A
 * successful store shows a message and leaves the screen, and onDestroy calls disposeElements on
 * the view model.
 */
package com.talnenia.connect.admin.views.enquiry.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem
import com.talnenia.connect.admin.model.enquiry.Detail
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.model.enquiry.ReqStoreEnquiry
import com.talnenia.connect.admin.model.enquiry.RespFetchOrgCourses
import com.talnenia.connect.admin.model.enquiry.RespStoreEnquiry
import com.talnenia.connect.admin.views.enquiry.viewmodel.EnquiryViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class EnquiryAddActivity : AppCompatActivity() {

    private val enquiryViewModel: EnquiryViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Parallel to courseNameList: both lists are appended together for each non-null course, so a
     * spinner position indexes the same course in both.
     */
    internal val courseList = ArrayList<CourseOfferedItem>()

    private var courseAdapter: ArrayAdapter<String>? = null
    private var enquiryTypeAdapter: ArrayAdapter<String>? = null
    private var statusAdapter: ArrayAdapter<String>? = null

    private val courseNameList = ArrayList<String>()
    /**
     * Stays empty if no course list arrives or the list is empty, and is then sent empty inside
     * Detail.
     */
    internal var course: String = ""
    /**
     * Spinner labels; the chosen label itself, not its index, is stored in enquiryType.
     */
    private val enquiryList = arrayListOf("Admission", "General", "Grievances", "Others")
    private var enquiryType: String = ""
    private val statusList = arrayListOf("Open", "Resolved", "Unresolved")
    /**
     * Holds the status spinner position, so Open is 0, Resolved is 1 and Unresolved is 2, and that
     * integer is sent in ReqStoreEnquiry.
     */
    private var status: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry_add)
        // Starts the course request before the spinners are built; the result is handled by the
        // fetchOrgCoursesResponse observer below.
        callLinkedCoursesAPI()
        setupUI()

        enquiryViewModel.enquiryError().observe(this, Observer<String> {
            utils.showError(it)
        })

        // Entries are appended to the existing lists, not replacing them. Null courses are
        // skipped, and a null name becomes an empty label so that the two lists keep the same
        // length.
        enquiryViewModel.fetchOrgCoursesResponse().observe(this, Observer<RespFetchOrgCourses> { resp ->
            resp.courseOffered?.forEach {
                if (it != null) {
                    courseList.add(it)
                    courseNameList.add(it.name ?: "")
                }
            }
            // With no courses, the course spinner gets no adapter and no listener, and course
            // keeps its current value.
            if (courseList.isNotEmpty()) {
                courseAdapter =
                    ArrayAdapter(this, android.R.layout.simple_spinner_item, courseNameList)
                courseAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                val spCourses = findViewById<Spinner>(com.connect.talnenia.R.id.spCourses)
                spCourses.adapter = courseAdapter
                findViewById<Spinner>(com.connect.talnenia.R.id.spCourses).onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                            // For example, choosing the second label gives pos 1, and
                            // courseList[1] is the course behind that label.
                            course = courseList[pos].name ?: ""
                        }

                        override fun onNothingSelected(p0: AdapterView<*>?) {
                        }
                    }
            }
        })

        // Only a non-null response shows the success message and closes the screen; a failure
        // reaches the user through the enquiryError observer instead.
        enquiryViewModel.storeEnquiryResponse().observe(this, Observer<RespStoreEnquiry> { resp ->
            resp?.let {
                utils.showMessage("Enquiry added successfully")
                // Calls the superclass back handling directly, which bypasses any override in this
                // class, so the activity returns to the previous screen.
                super.onBackPressed()
            }
        })
    }

    private fun setupUI() {
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar)
            .findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text =
            getString(R.string.add_enquiry)
        // The listener is on the whole toolbar view, so a tap anywhere on it leaves the screen
        // without saving.
        findViewById<View>(com.connect.talnenia.R.id.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }

        enquiryTypeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, enquiryList)
        enquiryTypeAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(com.connect.talnenia.R.id.spEnquiryType).adapter = enquiryTypeAdapter
        findViewById<Spinner>(com.connect.talnenia.R.id.spEnquiryType).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                    // enquiryType starts empty and only takes a label once the spinner reports a
                    // selection.
                    enquiryType = enquiryList[pos]
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }

        statusAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, statusList)
        statusAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(com.connect.talnenia.R.id.spEnquiryStatus).adapter = statusAdapter
        findViewById<Spinner>(com.connect.talnenia.R.id.spEnquiryStatus).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                    // The position is stored as is; for example, choosing Resolved gives status 1.
                    status = pos
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }

        findViewById<MaterialButton>(com.connect.talnenia.R.id.btnAddEnquiry).setOnClickListener {
            callStoreEnquiryAPI()
        }
    }

    private fun callLinkedCoursesAPI() {
        // The organisation id comes from shared preferences and falls back to an empty string when
        // none is saved. The same lookup supplies the organisation in the store request.
        val fetchCourse = ReqFetchOrgCourses(Prefs.getString("my_organization", ""))
        enquiryViewModel.fetchOrgCourses(fetchCourse)
    }

    private fun callStoreEnquiryAPI() {
        val etStudentName = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etStudentName)
        val etStudentPhone = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etStudentPhone)
        val etStudentEmail = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etStudentEmail)
        val etCity = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etCity)
        val etState = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etState)
        val etParentName = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etParentName)
        val etParentPhone = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etParentPhone)
        val etClass = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etClass)
        val etInstitute = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etInstitute)
        val etEnquiryDetails = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etEnquiryDetails)
        val etComments = findViewById<TextInputEditText>(com.connect.talnenia.R.id.etComments)
        val name = etStudentName.text.toString()
        val phoneNumber = etStudentPhone.text.toString()
        val email = etStudentEmail.text.toString()
        val city = etCity.text.toString()
        val state = etState.text.toString()
        val parentName = etParentName.text.toString()
        val parentPhone = etParentPhone.text.toString()
        val studClass = etClass.text.toString()
        val institute = etInstitute.text.toString()
        val enquiryDetails = etEnquiryDetails.text.toString()
        val comments = etComments.text.toString()
        // Every one of the eleven fields must contain a non-whitespace character. The values are
        // not trimmed, so " Ann " is sent with its spaces. The course, enquiry type and status
        // come from the spinners and are not checked here.
        if (name.isNotBlank() && phoneNumber.isNotBlank() &&
            email.isNotBlank() && city.isNotBlank() && state.isNotBlank() &&
            parentName.isNotBlank() && parentPhone.isNotBlank() && studClass.isNotBlank() &&
            institute.isNotBlank()&& enquiryDetails.isNotBlank() && comments.isNotBlank()
        ) {
            // The arguments are positional, so their order must match Detail's constructor. The
            // student's phone is second and the parent's phone is last.
            val detail = Detail(
                parentName,
                phoneNumber,
                city,
                "",
                name,
                course,
                institute,
                state,
                studClass,
                email,
                parentPhone
            )
            // Combines the spinner values, the two free-text fields, the detail and the
            // organisation id read again from preferences.
            val storeEnquiryReq = ReqStoreEnquiry(
                enquiryType,
                comments,
                detail,
                enquiryDetails,
                Prefs.getString("my_organization", ""),
                status
            )
            // The result arrives asynchronously through the storeEnquiryResponse or enquiryError
            // observers in onCreate.
            enquiryViewModel.storeEnquiry(storeEnquiryReq)
        } else {
            // Each check runs on its own, unlike the short-circuit condition above, so every blank
            // field is flagged at once. Fields that are already filled keep any error set on an
            // earlier attempt.
            if (name.isBlank()) {
                etStudentName.error = "Enter Name"
            }
            if (phoneNumber.isBlank()) {
                etStudentPhone.error = "Enter Phone Number"
            }
            if (email.isBlank()) {
                etStudentEmail.error = "Enter Email"
            }
            if (city.isBlank()) {
                etCity.error = "Enter City"
            }
            if (state.isBlank()) {
                etState.error = "Enter State"
            }
            if (parentName.isBlank()) {
                etParentName.error = "Enter Parent's Name"
            }
            if (parentPhone.isBlank()) {
                etParentPhone.error = "Enter Parent's Phone Number"
            }
            if (studClass.isBlank()) {
                etClass.error = "Enter Class"
            }
            if (institute.isBlank()) {
                etInstitute.error = "Enter Institute"
            }
            if (enquiryDetails.isBlank()) {
                etEnquiryDetails.error = "Enter Your Enquiry"
            }
            if (comments.isBlank()) {
                etComments.error = "Enter some comments"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy of this activity, after the superclass has done its own teardown.
        enquiryViewModel.disposeElements()
    }
}
