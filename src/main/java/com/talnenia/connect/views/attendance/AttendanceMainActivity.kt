/*
 * Shows the attendance batches of the organisation stored in preferences. onCreate sets the
 * toolbar title and back action, then calls callAttendanceBAtchApi. That method sends one
 * asynchronous Retrofit request with a bearer token read from preferences. The callback toggles a
 * no-batch panel and, on a 200 response, fills the RecyclerView with an AttendanceBatchAdapter.
 */
package com.talnenia.connect.views.attendance

import android.view.View
import android.widget.LinearLayout
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.attendance.ReqAttendanceBatch
import com.talnenia.connect.model.attendance.RespAttendanceBatch
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AttendanceMainActivity : AppCompatActivity() {

    /**
     * Resolved lazily by Koin on first use, not when the activity is constructed.
     */
    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()
    /**
     * Obtained when the activity object is constructed, before onCreate runs.
     */
    val userService: UserService = ApiUtils.getUserService()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_main)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Attendance"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // Called after setContentView because the callbacks look up views in this layout.
        callAttendanceBAtchApi()
    }

    fun callAttendanceBAtchApi() {

        val req = ReqAttendanceBatch()
        // The stored token is prefixed with "Bearer " before it is passed to the service along
        // with the request.
        val token = "Bearer ${Prefs.getString("token", " ")}"
        req.orgId = Prefs.getString("my_organization", "")
        userService.fetchAttendanceBatches(
                token,
                req
        ).enqueue(object : Callback<MutableList<RespAttendanceBatch>> {
            // A network or conversion failure only shows the no-batch panel; the list is left
            // untouched.
            override fun onFailure(call: Call<MutableList<RespAttendanceBatch>>, t: Throwable) {
                findViewById<LinearLayout>(ViewIds.ll_noBatch).visibility = View.VISIBLE
            }
            override fun onResponse(call: Call<MutableList<RespAttendanceBatch>>, response: Response<MutableList<RespAttendanceBatch>>) {
                // Any status other than 200 is ignored, so the screen keeps whatever it showed
                // before.
                if (response.code() == 200) {
                    // !! throws if a 200 response arrives without a body.
                    val listAssignment = response.body()!!
                    if (listAssignment.isEmpty()) {
                        findViewById<LinearLayout>(ViewIds.ll_noBatch).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(ViewIds.ll_noBatch).visibility = View.GONE
                    }
                    // The layout manager and adapter are set even for an empty list; only the
                    // panel's visibility differs.
                    findViewById<RecyclerView>(ViewIds.rvAttendanceBatch).layoutManager = LinearLayoutManager(
                            this@AttendanceMainActivity,
                            LinearLayoutManager.VERTICAL,
                            false
                    )
                    findViewById<RecyclerView>(ViewIds.rvAttendanceBatch).adapter = AttendanceBatchAdapter(this@AttendanceMainActivity, listAssignment, object : ChapterSelectListner {
                        // Taps on a batch card arrive here but trigger nothing.
                        override fun click(position: Int) {
                        }
                    })
                }
            }
        })
    }
}
