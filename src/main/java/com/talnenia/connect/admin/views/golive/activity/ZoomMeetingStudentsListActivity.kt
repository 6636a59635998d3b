/*
 * Shows the students recorded for one Zoom meeting, whose id comes from the "zoomMeetingId" intent
 * extra. onCreate reads the id, starts one attendance request and observes its success and error
 * LiveData. A success result toggles the empty view and replaces the list, while an error shows a
 * toast.
 */
package com.talnenia.connect.admin.views.golive.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.zoom.RespStudentsAttendanceList
import com.talnenia.connect.admin.views.golive.adapter.ZoomMeetingStudentsListAdapter
import com.talnenia.connect.admin.views.golive.viewmodel.AdminLiveClassViewModel
import org.koin.android.ext.android.inject

class ZoomMeetingStudentsListActivity : AppCompatActivity() {
    var zoomMeetingId = ""
    private val adminLiveClassViewModel by inject<AdminLiveClassViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoom_meeting_students_list)

        // The caller must put this extra in the intent; `!!` throws if it is missing.
        zoomMeetingId = intent.getStringExtra("zoomMeetingId")!!

        findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text = "Students list"

        findViewById<LinearLayout>(com.connect.talnenia.R.id.btAdminToolbarBack).setOnClickListener(View.OnClickListener {
            super.onBackPressed()
        })

        // Starting the request before observing is fine because LiveData hands an already-set
        // value to an observer once the activity is active.
        adminLiveClassViewModel.getZoomAttendanceList(zoomMeetingId)

        // An empty list shows llNoStudent and still reaches setRv, so the list is cleared.
        adminLiveClassViewModel.zoomAttendanceListSuccess()
            .observe(this, Observer { it ->
                if (it.isEmpty()) findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoStudent).visibility = View.VISIBLE else
                    findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoStudent).visibility = View.GONE
                setRv(it)
            })

        adminLiveClassViewModel.zoomAttendanceListError().observe(this, Observer {
            Toast.makeText(this, "Failed to fetch students list", Toast.LENGTH_SHORT).show()

        })
    }

    /**
     * Creates a fresh layout manager and adapter on each result rather than updating the existing
     * adapter.
     */
    fun setRv(list: List<RespStudentsAttendanceList>) {
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMeetingStudents).layoutManager = LinearLayoutManager(this)
        val adapter = ZoomMeetingStudentsListAdapter(this, list)
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMeetingStudents).adapter = adapter
    }

}
