/*
 * Shows one assignment's details to an admin and lets them change it, delete it or download its
 * report. The assignment ID comes from the launching intent, and the details are fetched again in
 * every onResume. The view model's LiveData then fill the views, switch the loader and report
 * errors. Deleting takes two steps. The delete icon opens a confirmation dialog, and an
 * AdminDeleteEvent received over EventBus between onStart and onStop triggers deleteAssignment.
 * The success observer then closes the screen.
 */
package com.talnenia.connect.admin.views.assignment.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.chirm.connect.R
import com.talnenia.connect.admin.model.assignment.RespFetchAssignmentDetails
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.assignment.adapter.NewAttachmentAdapter
import com.talnenia.connect.admin.views.assignment.viewmodel.AssignmentsViewModel
import com.talnenia.connect.admin.views.main.fragment.DeleteConfirmationFragment
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.download.viewmodel.DownloadViewModel
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.AdminDeleteEvent

import com.talnenia.connect.utils.Constants
import kotlinx.android.synthetic.main.activity_assignment_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class AssignmentDetailsActivity : AppCompatActivity() {

    private val routeManager by inject<RouteManager>()
    private val assignmentsViewModel by inject<AssignmentsViewModel>()
    private val downloadViewModel by inject<DownloadViewModel>()
    internal val utils by inject<Utils>()

    var type = ""
    private var assignmentID = ""
    /**
     * Empty until the first details response arrives. A report response that comes before it
     * produces a file named " report".
     */
    private var assignmentName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignment_details)

        // A missing extra becomes an empty string, and that empty ID is still passed to the fetch,
        // delete and download calls.
        assignmentID = intent.getStringExtra("assignmnetid") ?: ""

        // Only upcoming assignments can be deleted
        val isUpcoming = intent.getStringExtra("type") == "upcoming"
        // A missing or any other type value hides the icon, so this screen can never start a
        // delete.
        imgDelete.visibility = if (isUpcoming) View.VISIBLE else View.GONE

        llBack.setOnClickListener { super.onBackPressed() }
        btDownloadReport.setOnClickListener {
            downloadViewModel.downloadAssignmentReport(assignmentID)
            Toast.makeText(this, "Starting Download...", Toast.LENGTH_SHORT).show()
        }

        // If the response message is null, an empty list is handed to DownloadUtils.
        downloadViewModel.assignmentPdfResponse().observe(this) {
            val list = ArrayList<String>()
            it.message?.let { message -> list.add(message) }
            DownloadUtils.downloadFiles(list, assignmentName + " report", this)
            Toast.makeText(this, "Downloading Report...", Toast.LENGTH_SHORT).show()
        }

        imgDelete.setOnClickListener {
            DeleteConfirmationFragment(1).show(supportFragmentManager, "Delete Batch")
        }

        assignmentsViewModel.deleteAssignmentSuccess().observe(this) {
            Toast.makeText(this, "Assignment Delete Successfully", Toast.LENGTH_SHORT).show()
            // Closes the screen once the delete succeeds, so the user returns to the previous
            // screen.
            super.onBackPressed()
        }

        // A null response is ignored and the views keep their previous content.
        assignmentsViewModel.fetchAssignmentDetailsResponse().observe(this) { res ->
            res?.let {
                assignmentName = res.title ?: ""
                tvAdminToolbarHeading.text = assignmentName
                tvName.text = assignmentName
                tvDesc.text = res.description
                // The non-null assertions throw if the response has no start or end date.
                tvStartDate.text = TimeUtility.getLocalFromUTC(res.startDate!!)
                tvEndDate.text = TimeUtility.getLocalFromUTC(res.endDate!!)
                if (res.marks == null) {
                    tvMaxMarks.text = "No Max Marks"
                } else {
                    tvMaxMarks.text = res.marks.toString()
                }
                // Rows are only shown here, never hidden again. With 5 batches, both rows show the
                // first two names and tvMore reads "3 More". With 1 batch, only the first row
                // appears.
                if (!res.batches.isNullOrEmpty()) {
                    ViewUtils.show(llBatchOne)
                    tvBatchOne.text = res.batches!![0].name
                }
                if ((res.batches?.size ?: 0) > 1) {
                    ViewUtils.show(llBatchTwo)
                    tvBatchTwo.text = res.batches!![1].name
                }
                if ((res.batches?.size ?: 0) > 2) {
                    ViewUtils.show(tvMore)
                    tvMore.text = "${res.batches!!.size - 2} More"
                }
                setAttachmentAdapter(res.attachements ?: emptyList())
                // Each emission replaces this listener, so the modify screen always receives the
                // latest details object. putExtra needs that object to be Parcelable or
                // Serializable.
                llModify.setOnClickListener {
                    val intent = Intent(this, AssignmentModifyActivity::class.java)
                    intent.putExtra("assignment_details", res)
                    startActivity(intent)
                }
            }
        }
        assignmentsViewModel.assignmentLoader().observe(this) {
            // The progress view and the content are toggled in opposite directions, so only one of
            // them is visible at a time.
            rlProgress.visibility = if(it) View.VISIBLE else View.GONE
            svContent.visibility = if(it) View.GONE else View.VISIBLE
        }
        assignmentsViewModel.assignmentError().observe(this) {
            utils.showError(it)
        }
    }

    /**
     * The event is delivered on the main thread, and only while the activity is registered in
     * onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AdminDeleteEvent) {
        // An event whose delete flag is false, such as a cancelled confirmation, does nothing.
        if (event.delete)
            assignmentsViewModel.deleteAssignment(assignmentID)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun setAttachmentAdapter(list: List<RespFetchAssignmentDetails.Attachement>) {
        // A new layout manager and adapter are set on each details emission.
        rvAssignmentAttachment.layoutManager = LinearLayoutManager(this)
        rvAssignmentAttachment.adapter = NewAttachmentAdapter(this, list, 1, object :
            EventListeners {
            override fun click(position: Int) {
                // PDFs and PNGs both open ImageActivity and differ only in the title. Any other
                // file type, such as JPEG, does nothing on click.
                when (list[position].fileType) {
                    "application/pdf" -> {
                        val intent = Intent(this@AssignmentDetailsActivity, ImageActivity::class.java)
                        intent.putExtra(Constants.URL, list[position].fileUrl)
                        intent.putExtra(Constants.TITLE, "Pdf")
                        startActivity(intent)
                    }
                    "image/png" -> {
                        val intent = Intent(this@AssignmentDetailsActivity, ImageActivity::class.java)
                        intent.putExtra(Constants.URL, list[position].fileUrl)
                        intent.putExtra(Constants.TITLE, "Image")
                        startActivity(intent)
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate refreshes the details when the user returns from
        // the modify screen.
        assignmentsViewModel.fetchAssignmentDetails(assignmentID)
    }

}
