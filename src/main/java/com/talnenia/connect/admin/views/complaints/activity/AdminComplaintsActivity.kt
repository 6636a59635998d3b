/*
 * Shows the complaints list in a vertical RecyclerView and keeps it current. The injected
 * ComplaintViewModel is asked to fetch on every onResume and whenever a RefreshComplain event
 * arrives, and each list it publishes goes to setRv. The EventBus subscription lives only between
 * onStart and onStop, so events posted while stopped are missed here, and the onResume fetch
 * covers that gap.
 */
package com.talnenia.connect.admin.views.complaints.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.complaint.RespOrgComplaints
import com.talnenia.connect.admin.views.complaints.adapter.AdminComplaintAdapter
import com.talnenia.connect.admin.views.complaints.viewmodel.ComplaintViewModel
import com.talnenia.connect.utils.events.RefreshComplain
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class AdminComplaintsActivity : AppCompatActivity() {

    private val complaintViewModel: ComplaintViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_complaints)


        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Complaint"
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // The observer is bound to this activity's lifecycle, so it gets updates only while
        // started and is removed on destroy.
        complaintViewModel.complaintsListSuccess().observe(this) {
            setRv(it)
        }

    }

    override fun onResume() {
        super.onResume()
        complaintViewModel.fetchOrgComplaints()
    }

    /**
     * Each call replaces the adapter with a new one over list, and an empty list simply shows no
     * rows.
     */
    fun setRv(list: List<RespOrgComplaints>) {
        findViewById<RecyclerView>(ViewIds.rvComplaints).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.rvComplaints).adapter = AdminComplaintAdapter(this, list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshComplain) {
        complaintViewModel.fetchOrgComplaints()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
