/*
 * Shows the signed-in user's leave requests and keeps them current. The list is fetched on create,
 * on every resume, and whenever a LeaveEvent arrives while the screen is started. The floating
 * button opens LeaveRequestSheet. Each fetch sends the stored user and organization ids with a
 * bearer token. A successful reply fills the list through a fresh MyLeaveAdapter or shows the
 * no-leave layout. Bus registration is tied to onStart and onStop, so events arrive only between
 * those two calls.
 */
package com.talnenia.connect.views.leave

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.leave.ReqMyLeave
import com.talnenia.connect.model.leave.RespMyLeave
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.LeaveEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyLeaveRequestActivity : AppCompatActivity() {
    /**
     * Koin supplies this value lazily on first access.
     */
    private val toolbarHelper: ToolbarHelper by inject()

    private val utils: Utils by inject()
    /**
     * The service is obtained once, when the activity is constructed, and is reused by every
     * fetch.
     */
    val userService: UserService = ApiUtils.getUserService()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_leave_request)
        // Until a reply arrives, the progress bar shows and the list stays hidden.
        findViewById<ProgressBar>(ViewIds.pbLeave).visibility = View.VISIBLE
        findViewById<RecyclerView>(ViewIds.rvMyRequest).visibility = View.GONE
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "My Request"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        // The sheet is shown with the tag "bottomsheet".
        findViewById<FloatingActionButton>(ViewIds.btLeaveRequest).setOnClickListener {
            val leaveRequestSheet = LeaveRequestSheet()
            leaveRequestSheet.show(supportFragmentManager, "bottomsheet")
        }
        // On a first launch, onResume runs right after onCreate, so two fetches start.
        callMyleaveRequestApi()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground starts another fetch, so requests changed elsewhere appear
        // without a manual refresh.
        callMyleaveRequestApi()
    }

    /**
     * Each call builds a new request from Prefs values, using the given defaults when a key is
     * missing. It then queues the call without blocking. Overlapping calls each update the same
     * views when they finish.
     */
    fun callMyleaveRequestApi() {
        val myLeaveRequestReq = ReqMyLeave()
        val token = "Bearer " + Prefs.getString("token", " ")
        myLeaveRequestReq.userId = Prefs.getString("user_id", "")
        myLeaveRequestReq.orgId = Prefs.getString("my_organization", "")

        val fetchMyLeaveRequest = userService.fetchMyLeaveRequest(token, myLeaveRequestReq)
        // Retrofit on Android runs these callbacks on the main thread, which is why they can touch
        // views directly.
        fetchMyLeaveRequest.enqueue(object : Callback<List<RespMyLeave>> {
            override fun onFailure(call: Call<List<RespMyLeave>>, t: Throwable) {
                // On failure, the progress bar is hidden and a toast is shown, but the list stays
                // hidden and the no-leave layout is left as it was.
                findViewById<ProgressBar>(ViewIds.pbLeave).visibility = View.GONE
                Toast.makeText(this@MyLeaveRequestActivity, "Could not load leave requests", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<List<RespMyLeave>>, response: Response<List<RespMyLeave>>) {
                // Views change here only on a 200 response. Other codes leave the progress
                // bar showing.
                if (response.code() == 200) {
                    findViewById<ProgressBar>(ViewIds.pbLeave).visibility = View.GONE
                    findViewById<RecyclerView>(ViewIds.rvMyRequest).visibility = View.VISIBLE
                    // A 200 reply is assumed to carry a body; a null body throws here.
                    val responseList = response.body()!!
                    if (responseList.isNotEmpty())//non empty array
                    {
                        // Only the first element's response is checked, which matches the adapter
                        // reading only list[0]. A null response throws here.
                        if (responseList[0].response!!.isNotEmpty())//non empty list of myLeave
                        {
                            findViewById<RecyclerView>(ViewIds.rvMyRequest).layoutManager = LinearLayoutManager(this@MyLeaveRequestActivity, LinearLayoutManager.VERTICAL, false)
                            // A new adapter is built on every successful fetch and replaces the
                            // old one, so the whole list is redrawn with the latest data.
                            val adapter = MyLeaveAdapter(this@MyLeaveRequestActivity, responseList)
                            findViewById<RecyclerView>(ViewIds.rvMyRequest).adapter = adapter
                            findViewById<LinearLayout>(ViewIds.ll_noLeave).visibility = View.GONE
                        } else//empty list of myLeave
                        {
                            // An empty inner list and an empty outer array both hide the list and
                            // show the no-leave layout.
                            findViewById<RecyclerView>(ViewIds.rvMyRequest).visibility = View.GONE
                            findViewById<LinearLayout>(ViewIds.ll_noLeave).visibility = View.VISIBLE
                        }

                    } else//empty array
                    {
                        findViewById<RecyclerView>(ViewIds.rvMyRequest).visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.ll_noLeave).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Any LeaveEvent posted while the screen is started triggers a refetch. Main-thread delivery
     * keeps the later view updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LeaveEvent) {
        callMyleaveRequestApi()
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means events posted while stopped are
        // missed. The refetch in onResume covers that gap.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // unregister the event bus
        EventBus.getDefault().unregister(this)
    }
}
