/*
 * Shows the submissions for one assignment and lets an admin delete the assignment or send
 * reminder notifications. The assignment id comes from the "assignmnetid" intent extra. The
 * injected AssignmentsViewModel does the loading: onResume asks it for the header details and the
 * submission list, and LiveData observers registered in onCreate fill the title, the list and the
 * empty state. Deletion takes two steps: the delete icon opens a confirmation dialog, and an
 * AdminDeleteEvent received over EventBus between onStart and onStop starts the delete.
 * Notifications bypass the view model and call UserService directly, using a bearer token and
 * organization id read from Prefs.
 */
package com.talnenia.connect.admin.views.assignment.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R as ViewR
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.assignment.ReqSendIndividualNotifications
import com.talnenia.connect.admin.model.assignment.ReqSendMultipleNotification
import com.talnenia.connect.admin.model.assignment.RespAssignmentDetails
import com.talnenia.connect.admin.model.assignment.RespSendIndividualNotification
import com.talnenia.connect.admin.model.assignment.RespSendMultipleNotifications
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.assignment.adapter.AssignmentDetailsAdapter
import com.talnenia.connect.admin.views.assignment.viewmodel.AssignmentsViewModel
import com.talnenia.connect.admin.views.main.fragment.DeleteConfirmationFragment
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.events.AdminDeleteEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssignmentSubmissionActivity : AppCompatActivity(){

    private val assignmentsViewModel by inject<AssignmentsViewModel>()
    val userService: UserService = ApiUtils.getUserService()
    /**
     * Set once in onCreate from the intent, then reused by the reloads, the details link, the
     * delete and both notification calls.
     */
    private var assignmentID: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignment_submission)

        // The key must be spelled "assignmnetid" exactly as the caller sends it, and the same
        // spelling is passed on to AssignmentDetailsActivity.
        intent.getStringExtra("assignmnetid")?.let {
            assignmentID = it
        }

        findViewById<LinearLayout>(ViewR.id.llBack).setOnClickListener {
            super.onBackPressed()
        }
        findViewById<TextView>(ViewR.id.tvAdminToolbarHeading).text = "Submissions"
        // The notify icon is made visible here, but it gets its click listener only after details
        // arrive, so taps before then do nothing.
        findViewById<ImageView>(ViewR.id.imgNotify).visibility = View.VISIBLE
        findViewById<ImageView>(ViewR.id.imgDelete).setOnClickListener {
            DeleteConfirmationFragment(1).show(supportFragmentManager,"Delete Batch")
        }
        // Each new details value sets the header text and replaces the listeners on the details
        // link and the notify icon.
        assignmentsViewModel.fetchAssignmentDetailsResponse().also {
            it.observe(this, Observer { value ->
                value?.let { details ->
                    findViewById<TextView>(ViewR.id.tvAssignTitle).text = details.title
                    findViewById<TextView>(ViewR.id.tvAssignDesc).text = details.description
                    findViewById<TextView>(ViewR.id.tvViewDetails).setOnClickListener {
                        val i = Intent(this, AssignmentDetailsActivity::class.java)
                        i.putExtra("assignmnetid", assignmentID)
                        startActivity(i)
                    }
                    findViewById<ImageView>(ViewR.id.imgNotify).setOnClickListener {
                        sendMultipleNotification(assignmentID)
                    }
                }
            })
        }

        assignmentsViewModel.assignmentDetailsList().also {
            it.observe(this, Observer { value ->
                setRv(value)
                // The spinner is hidden only once a list or an error arrives, so it stays up while
                // the first load is in flight.
                findViewById<ProgressBar>(ViewR.id.pbSubmission).visibility = View.GONE
            })
        }
        assignmentsViewModel.deleteAssignmentSuccess().also {
            it.observe(this, Observer {value ->
                Toast.makeText(this, "Assignment Delete Successfully", Toast.LENGTH_SHORT).show()
                // A successful delete closes the screen, since the assignment it shows no longer
                // exists.
                super.onBackPressed()
            })
        }
        // Any error hides the spinner and shows the same empty-state layout used for an empty
        // list.
        assignmentsViewModel.assignmentError().also {
            it.observe(this, Observer {value ->
                findViewById<ProgressBar>(ViewR.id.pbSubmission).visibility = View.GONE
                findViewById<LinearLayout>(ViewR.id.llNoSubmission).visibility = View.VISIBLE
            })
        }
    }

    /**
     * Builds a new layout manager and adapter on every call, so each list emission replaces the
     * whole list rather than updating rows.
     */
    fun setRv(list: List<RespAssignmentDetails>){
        if(list.isEmpty())
            findViewById<LinearLayout>(ViewR.id.llNoSubmission).visibility = View.VISIBLE
        else
            findViewById<LinearLayout>(ViewR.id.llNoSubmission).visibility = View.GONE
        findViewById<RecyclerView>(ViewR.id.rvAssignmentDetail).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewR.id.rvAssignmentDetail).adapter = AssignmentDetailsAdapter(this, list, object :
            EventListeners {
            override fun click(pos: Int) {
                // The tapped position indexes the list this adapter was built with. A row whose
                // user or user id is null throws here.
                sendIndividualNotification(assignmentID, list[pos].user!!.id!!)
            }
        })
    }


    /**
     * Delivered on the main thread, and only while the activity is registered between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AdminDeleteEvent) {
        // An event with delete false is ignored, so the assignment is kept.
        if(event.delete){
            assignmentsViewModel.deleteAssignment(assignmentID)
        }
    }

    /**
     * Reloading on every resume means the list refreshes after returning from
     * AssignmentDetailsActivity or any other screen.
     */
    override fun onResume() {
        super.onResume()
        assignmentsViewModel.getAssignmentDetails(assignmentID)
        assignmentsViewModel.fetchAssignmentDetails(assignmentID)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so the subscriber is never
        // registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Hands cleanup to the view model once the screen is gone.
        assignmentsViewModel.disposeElements()
    }

    fun sendIndividualNotification(assId: String, studentId: String){
        // The token is read fresh on each call, so a token changed in Prefs takes effect on the
        // next notification.
        val token = "Bearer " + Prefs.getString("token", " ")
        val req = ReqSendIndividualNotifications()
        req.orgId = Prefs.getString("my_organization", "")
        req.assignmentId = assId
        req.studentId = studentId
        userService.sendIndividualNotifications(token, req).enqueue(object : Callback<RespSendIndividualNotification>{
            override fun onResponse(
                call: Call<RespSendIndividualNotification>,
                response: Response<RespSendIndividualNotification>
            ) {
                // Only HTTP 200 shows a toast. Other codes show nothing.
                if (response.code() == 200){
                    Toast.makeText(this@AssignmentSubmissionActivity, "Student notified successfully", Toast.LENGTH_SHORT).show()
                }
            }

            // Runs when the request itself fails, for example no network, and not for an error
            // status code.
            override fun onFailure(call: Call<RespSendIndividualNotification>, t: Throwable) {
                Toast.makeText(this@AssignmentSubmissionActivity, "Could not notify student", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Notifies every student of the assignment in one request. It differs from
     * sendIndividualNotification only in leaving out the student id.
     */
    fun sendMultipleNotification(assId: String){
        val token = "Bearer " + Prefs.getString("token", " ")
        val req = ReqSendMultipleNotification()
        req.orgId = Prefs.getString("my_organization", "")
        req.assignmentId = assId
        userService.sendNotificationToAll(token, req).enqueue(object : Callback<RespSendMultipleNotifications>{
            override fun onResponse(
                call: Call<RespSendMultipleNotifications>,
                response: Response<RespSendMultipleNotifications>
            ) {
                // As with the individual call, any other status, such as 500, shows no message.
                if (response.code() == 200){
                    Toast.makeText(this@AssignmentSubmissionActivity, "Student notified successfully", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<RespSendMultipleNotifications>, t: Throwable) {
                Toast.makeText(this@AssignmentSubmissionActivity, "Could not notify students", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
