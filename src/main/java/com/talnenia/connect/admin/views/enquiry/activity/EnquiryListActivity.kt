/*
 * Lists the organization's enquiries and lets the admin send an SMS to an enquirer. onResume
 * fetches enquiries for the organization stored under "my_organization" in Prefs, and the response
 * LiveData then either rebuilds the RecyclerView or shows the empty-state layout. setupUI
 * publishes a static EnquiryListInterface: onOpenSendMessage opens the SMS bottom sheet for a
 * number, and onSendSMS posts the send request. onDestroy replaces that static callback with an
 * inert one only if it is still this instance's own.
 */
package com.talnenia.connect.admin.views.enquiry.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.card.MaterialCardView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.enquiry.ReqFetchEnquiry
import com.talnenia.connect.admin.model.enquiry.ReqSendSms
import com.talnenia.connect.admin.model.enquiry.RespFetchEnquiry
import com.talnenia.connect.admin.views.enquiry.adapter.EnquiryAdapter
import com.talnenia.connect.admin.views.enquiry.fragment.MessageEnquiryBottomFragment
import com.talnenia.connect.admin.views.enquiry.viewmodel.EnquiryViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class EnquiryListActivity : AppCompatActivity() {

    companion object {
        // Set in setupUI so that list items and the SMS sheet can call back into this screen
        lateinit var enquiryListInterface: EnquiryListInterface

        // Holds no screen, so it can stay in the static field after this screen is destroyed
        private val emptyListInterface = object : EnquiryListInterface {
            override fun onOpenSendMessage(mobileNum: String?) {}
            override fun onSendSMS(mobileNum: String, message: String) {}
        }
    }

    /**
     * Records which callback this instance installed, so onDestroy can tell whether a newer
     * instance has since replaced the static one.
     */
    private var ownListInterface: EnquiryListInterface? = null

    private val enquiryViewModel: EnquiryViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry_list)

        setupUI()

        enquiryViewModel.enquiryLoader().observe(this) {
            // True shows the bar; false hides it with GONE, so it takes no layout space.
            findViewById<ProgressBar>(ViewIds.pbEnquiry).visibility = if (it) View.VISIBLE else View.GONE
        }

        enquiryViewModel.enquiryError().observe(this) {
            utils.showError(it)
        }

        enquiryViewModel.fetchEnquiryResponse().observe(this) {
            // Null responses are skipped, which leaves the previous list on screen.
            it?.let { setupRV(it) }
        }

        enquiryViewModel.sendSmsResponse().observe(this) {
            utils.showMessage(it.message)
        }
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.manage_enquiries)
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }

        findViewById<MaterialCardView>(ViewIds.mcvAddEnquiry).setOnClickListener {
            startActivity(Intent(this, EnquiryAddActivity::class.java))
        }

        enquiryListInterface = object : EnquiryListInterface {
            override fun onOpenSendMessage(mobileNum: String?) {
                when {
                    // isNullOrBlank rejects null, empty and whitespace-only numbers. The smart
                    // cast then lets mobileNum reach the fragment as a non-null String.
                    mobileNum.isNullOrBlank() -> utils.showError("Mobile number is empty")
                    else -> {
                        val bottomSheetFragment = MessageEnquiryBottomFragment(mobileNum)
                        bottomSheetFragment.show(supportFragmentManager, "Enquiry SMS")
                    }
                }
            }

            override fun onSendSMS(mobileNum: String, message: String) {
                callSendSmsAPI(mobileNum, message)
            }
        }
        ownListInterface = enquiryListInterface
    }

    private fun callFetchAllEnquiriesAPI() {
        // Shows the bar straight away instead of waiting for the loader LiveData to emit.
        findViewById<ProgressBar>(ViewIds.pbEnquiry).visibility = View.VISIBLE

        // The organization is read again on every fetch, so a value newly stored in Prefs is used
        // on the next resume.
        val enquiry = ReqFetchEnquiry(Prefs.getString("my_organization", ""))

        enquiryViewModel.fetchAllEnquiries(enquiry)
    }

    private fun callSendSmsAPI(mobileNum: String, message: String) {
        val sms = ReqSendSms(
            listOf(mobileNum),
            message,
            Prefs.getString("my_organization", "")
        )

        enquiryViewModel.sendSMS(sms)
    }

    private fun setupRV(enquiryList: List<RespFetchEnquiry>) {
        when {
            enquiryList.isEmpty() -> {
                findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.VISIBLE
                findViewById<RecyclerView>(ViewIds.rvEnquiry).visibility = View.GONE
            }

            else -> {
                findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.GONE
                findViewById<RecyclerView>(ViewIds.rvEnquiry).visibility = View.VISIBLE

                // Each non-empty response builds a new layout manager and adapter instead of
                // updating the existing adapter.
                findViewById<RecyclerView>(ViewIds.rvEnquiry).layoutManager = LinearLayoutManager(this)
                findViewById<RecyclerView>(ViewIds.rvEnquiry).adapter = EnquiryAdapter(enquiryList, this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate reloads the list each time the screen returns, for
        // example after EnquiryAddActivity closes.
        callFetchAllEnquiriesAPI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Identity check: suppose a recreated instance ran setupUI before this instance's
        // onDestroy. That newer callback is kept, and only this instance's own callback is swapped
        // for emptyListInterface.
        if (enquiryListInterface === ownListInterface) enquiryListInterface = emptyListInterface
        ownListInterface = null
        enquiryViewModel.disposeElements()
    }

    /**
     * Callbacks that classes outside this activity use to ask it to open the SMS sheet or send an
     * SMS.
     */
    interface EnquiryListInterface {
        fun onOpenSendMessage(mobileNum: String?)
        fun onSendSMS(mobileNum: String, message: String)
    }
}
