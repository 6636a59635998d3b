/*
 * Shows one enquiry passed in through the "enquiry" intent extra and lets the admin delete it.
 * onCreate stores the extra in the enquiry field before setupUI runs, because setupUI fills every
 * text view from that field and wires the toolbar's delete icon to callDeleteEnquiryAPI. The view
 * model's error and delete-response LiveData are observed for this activity's lifecycle. A delete
 * response shows a confirmation and leaves the screen. onDestroy asks the view model to dispose
 * its elements.
 */
package com.talnenia.connect.admin.views.enquiry.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.enquiry.ReqDeleteEnquiry
import com.talnenia.connect.admin.model.enquiry.RespFetchEnquiry
import com.talnenia.connect.admin.views.enquiry.viewmodel.EnquiryViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class EnquiryDetailsActivity : AppCompatActivity() {

    private val enquiryViewModel: EnquiryViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Stays null when the extra is absent; every read goes through safe calls, so a missing extra
     * leaves the text views blank instead of throwing.
     */
    private var enquiry: RespFetchEnquiry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry_details)

        // Has to come before setupUI, which reads the field only once; a later change to enquiry
        // would not update the views.
        intent.getParcelableExtra<RespFetchEnquiry>("enquiry")?.let { enquiry = it }

        setupUI()

        enquiryViewModel.enquiryError().observe(this) {
            utils.showError(it)
        }

        enquiryViewModel.deleteEnquiryResponse().observe(this) {
            utils.showMessage("Enquiry deleted successfully")
            // Closes the screen only after the delete response arrives, so a failed delete keeps
            // the details visible and shows the error instead.
            super.onBackPressed()
        }
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.enquiry_details)
        // A click anywhere on the toolbar goes back; the delete icon inside it has its own
        // listener below.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<ImageView>(ViewIds.imgDelete).setOnClickListener { callDeleteEnquiryAPI() }

        findViewById<TextView>(ViewIds.tvStudentName).text = enquiry?.details?.name
        findViewById<TextView>(ViewIds.tvStudentPhone).text = enquiry?.details?.phone
        findViewById<TextView>(ViewIds.tvStudentEmail).text = enquiry?.details?.email
        findViewById<TextView>(ViewIds.tvCity).text = enquiry?.details?.city
        findViewById<TextView>(ViewIds.tvState).text = enquiry?.details?.state
        findViewById<TextView>(ViewIds.tvParentsName).text = enquiry?.details?.parentName
        findViewById<TextView>(ViewIds.tvParentPhone).text = enquiry?.details?.parentPhone
        findViewById<TextView>(ViewIds.tvClass).text = enquiry?.details?.studentClass
        findViewById<TextView>(ViewIds.tvInstitute).text = enquiry?.details?.institute
        findViewById<TextView>(ViewIds.tvCourse).text = enquiry?.details?.course?.name
        findViewById<TextView>(ViewIds.tvEnquiry).text = enquiry?.enquiry
        findViewById<TextView>(ViewIds.tvPersonalComments).text = enquiry?.comments
        findViewById<TextView>(ViewIds.tvEnquiryType).text = enquiry?.enquiryType
    }

    private fun callDeleteEnquiryAPI() {
        // ReqDeleteEnquiry takes a list of ids, so the single id is wrapped in a one-element list.
        val enquiry = ReqDeleteEnquiry(listOf(this.enquiry?._id))
        enquiryViewModel.deleteEnquiry(enquiry)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy each time this screen is destroyed.
        enquiryViewModel.disposeElements()
    }
}
