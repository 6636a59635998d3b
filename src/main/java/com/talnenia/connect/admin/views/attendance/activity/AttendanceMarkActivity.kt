/*
 * Lets the user view or mark one batch's attendance for a single chosen date. setupUI, a date
 * change, and each successful store or update all trigger a fetch of that date's record. A
 * non-empty result shows the saved record, and row changes there go straight to an update request.
 * An empty result fetches the batch's students and shows a store list, whose choices live in
 * attStoreMap until Mark sends them all in one store request. Row callbacks come in through the
 * companion's attendanceMarkInterface, which setupUI assigns and onDestroy replaces with a no-op.
 */
package com.talnenia.connect.admin.views.attendance.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.admin_toolbar
import com.connect.talnenia.R.id.btnMarkAttendance
import com.connect.talnenia.R.id.btnReset
import com.connect.talnenia.R.id.btnSelectAll
import com.connect.talnenia.R.id.etAttendanceDate
import com.connect.talnenia.R.id.llNoItemError
import com.connect.talnenia.R.id.pbStudents
import com.connect.talnenia.R.id.rvStudentsList
import com.connect.talnenia.R.id.tvAdminToolbarHeading
import com.connect.talnenia.R.id.tvBatchName
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.ReqFetchBatchAttendance
import com.talnenia.connect.admin.model.attendance.ReqStoreBatchAttendance
import com.talnenia.connect.admin.model.attendance.ReqUpdateBatchAttendance
import com.talnenia.connect.admin.model.attendance.RespFetchBatchAttendance
import com.talnenia.connect.admin.model.batch.ReqStudentsInBatch
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.views.attendance.adapter.AttendanceStoreAdapter
import com.talnenia.connect.admin.views.attendance.adapter.AttendanceUpdateAdapter
import com.talnenia.connect.admin.views.attendance.viewmodel.AttendanceViewModel
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.MyOnlyPastDatesValidator
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.getDate_yyyy_MM_dd
import org.koin.android.ext.android.inject
import java.util.Calendar

class AttendanceMarkActivity : AppCompatActivity() {
    private val attendanceViewModel: AttendanceViewModel by inject()
    private val utils: Utils by inject()
    private val batchViewModel: BatchViewModel by inject()
    /**
     * Missing intent extras leave batchID and batchName as empty strings.
     */
    private var batchID = ""
    private var batchName = ""
    /**
     * startDate holds the picker selection in milliseconds, and attendanceDate is its yyyy-MM-dd
     * form used in every request.
     */
    private var startDate = Calendar.getInstance().timeInMillis
    private var attendanceDate: String = startDate.getDate_yyyy_MM_dd()
    private var shouldShowPastAtt = false
    /**
     * The adapter is kept so Select all and Reset can change its rows as well as attStoreMap.
     */
    private var studentsAdapter: AttendanceStoreAdapter? = null

    private var studentsStoreList = arrayListOf<RespStudentsInBatch.User>()
    private var filteredStoreList = arrayListOf<RespStudentsInBatch.User>()
    private var studentsUpdateList = arrayListOf<RespFetchBatchAttendance.UserDetail>()
    private var filteredUpdateList = arrayListOf<RespFetchBatchAttendance.UserDetail>()
    /**
     * attStoreMap holds one entry per student, keyed by user id, so a repeated id overwrites the
     * earlier entry. It is cleared before students are fetched and whenever a saved record is
     * shown, so the store request never carries students from another date.
     */
    private var attStoreMap = hashMapOf<String, ReqStoreBatchAttendance.UserDetail>()
    /**
     * markHook remembers the callback this instance installed, so onDestroy only replaces the
     * shared callback if it is still this instance's.
     */
    private var markHook: AttendanceMarkInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_mark)
        val intentBatchId = intent.getStringExtra("batchID")
        if (intentBatchId != null)
            batchID = intentBatchId

        val intentBatchname = intent.getStringExtra("batch_name")
        if (intentBatchname != null)
            batchName = intentBatchname
        // setupUI also triggers the first fetch, whose result the observers below handle.
        setupUI()

        attendanceViewModel.attendanceLoader().observe(this) {
            val pb = findViewById<ProgressBar>(pbStudents)
            pb.visibility = if (it) View.VISIBLE else View.GONE
        }

        attendanceViewModel.attendanceError().observe(this) {
            utils.showError(it)
        }

        attendanceViewModel.fetchBatchAttendanceResponse().observe(this) { resp ->
            if (resp != null) {
                // A non-empty response means attendance already exists for this batch and date, so
                // the screen switches to update mode and hides the store controls.
                shouldShowPastAtt = resp.isNotEmpty()

                if (shouldShowPastAtt) {
                    findViewById<MaterialButton>(btnSelectAll).visibility = View.GONE
                    findViewById<MaterialButton>(btnReset).visibility = View.GONE
                    findViewById<MaterialButton>(btnMarkAttendance).visibility = View.GONE
                    attStoreMap.clear()
                    // Only the first record is read, since each fetch asks for a single date.
                    val userDetails = resp[0].userDetails
                    if (userDetails != null) {
                        studentsUpdateList = userDetails as ArrayList<RespFetchBatchAttendance.UserDetail>
                        setupUpdateRecyclerView(studentsUpdateList)
                    }
                } else {
                    // No saved record, so the students are loaded instead and the store controls
                    // are shown again.
                    callFetchStudentsAPI()
                    findViewById<MaterialButton>(btnSelectAll).visibility = View.VISIBLE
                    findViewById<MaterialButton>(btnReset).visibility = View.VISIBLE
                    findViewById<MaterialButton>(btnMarkAttendance).visibility = View.VISIBLE
                }
            }
        }

        batchViewModel.getStudentsInBatch().observe(this) {
            if (it != null) {
                if (it.users != null) {
                    if (it.users.isNotEmpty()) {
                        // The students list and the map are rebuilt together, with every student
                        // starting as absent, so the map matches the rows shown.
                        studentsStoreList.clear()
                        it.users.forEach { user ->
                            if (user != null) {
                                studentsStoreList.add(user)
                                attStoreMap[user.users?._id!!] = ReqStoreBatchAttendance.UserDetail(user.users?.name, false, user.users?._id)
                            }
                        }
                    }
                    setupStoreRecyclerView(studentsStoreList)
                }
            }
        }

        attendanceViewModel.storeBatchAttendanceResponse().observe(this) {
            it.message?.let { str -> utils.showMessage(str) }
            // Refetching after a successful store makes the response non-empty, which moves the
            // screen into update mode.
            callFetchBatchWiseAttendanceAPI()
        }

        attendanceViewModel.updateBatchAttendanceResponse().observe(this) {
            it.message?.let { str -> utils.showMessage(str) }
            // Refetching after an update redraws the list from the server's current state.
            callFetchBatchWiseAttendanceAPI()
        }

    }

    private fun setupUI() {
        findViewById<View>(admin_toolbar).findViewById<TextView>(tvAdminToolbarHeading).text = getString(R.string.attendance)
        // Tapping the toolbar acts as back.
        findViewById<View>(admin_toolbar).setOnClickListener { super.onBackPressed() }
        findViewById<TextView>(tvBatchName).text = batchName
        findViewById<TextInputEditText>(etAttendanceDate).setText(attendanceDate)

        findViewById<TextInputEditText>(etAttendanceDate).setOnClickListener {
            // current time shifted by 5 h 30 min
            val maxDate: Long = Calendar.getInstance().timeInMillis + (5 * 3600 * 1000) + (30 * 60 * 1000)
            val constraints = CalendarConstraints.Builder().setEnd(maxDate).setValidator(MyOnlyPastDatesValidator(maxDate)).build()
            val datePicker =
                MaterialDatePicker.Builder.datePicker().setSelection(startDate).setCalendarConstraints(constraints).build()
            datePicker.show(supportFragmentManager, "DATE PICKER")
            datePicker.addOnPositiveButtonClickListener {
                // The confirmed selection replaces startDate and the date text, then a fetch for
                // the new date decides between store and update mode.
                startDate = it
                attendanceDate = startDate.getDate_yyyy_MM_dd()
                findViewById<TextInputEditText>(etAttendanceDate).setText(attendanceDate)
                callFetchBatchWiseAttendanceAPI()
            }
        }

        findViewById<MaterialButton>(btnSelectAll).setOnClickListener {
            // Only one of Select all and Reset stays enabled, so the user alternates between them.
            findViewById<MaterialButton>(btnReset).isEnabled = true
            findViewById<MaterialButton>(btnSelectAll).isEnabled = false
            studentsAdapter?.selectAll()
            attStoreMap.keys.forEach {
                // Each entry is rebuilt with present set to true, keeping its name and id. Keys
                // are only read, so the map's size does not change.
                attStoreMap[it] = ReqStoreBatchAttendance.UserDetail(attStoreMap[it]?.name, true, attStoreMap[it]?.userId)
            }
            findViewById<MaterialButton>(btnMarkAttendance).visibility = View.VISIBLE
        }

        findViewById<MaterialButton>(btnReset).setOnClickListener {
            findViewById<MaterialButton>(btnReset).isEnabled = false
            findViewById<MaterialButton>(btnSelectAll).isEnabled = true
            studentsAdapter?.deselectAll()
            attStoreMap.keys.forEach {
                // Same rebuild as Select all, with present set to false.
                attStoreMap[it] = ReqStoreBatchAttendance.UserDetail(attStoreMap[it]?.name, false, attStoreMap[it]?.userId)
            }
            findViewById<MaterialButton>(btnMarkAttendance).visibility = View.VISIBLE
        }

        callFetchBatchWiseAttendanceAPI()

        findViewById<MaterialButton>(btnMarkAttendance).setOnClickListener { callStoreAttendanceAPI() }

        attendanceMarkInterface = object : AttendanceMarkInterface {
            // The present flag is set on the existing entry. An id missing from the map changes
            // nothing, because of the ?. call.
            override fun onChecked(user: ReqStoreBatchAttendance.UserDetail, checked: Boolean) {
                attStoreMap[user.userId!!]?.present = checked
                findViewById<MaterialButton>(btnMarkAttendance).visibility = View.VISIBLE
            }

            // The id is passed on as the attendance id for a one-person update, and name is not
            // used.
            override fun onUpdate(userId: String, name: String, status: Boolean) {
                callUpdateAttendanceAPI(userId, status)
            }
        }
        // Recorded so onDestroy can tell whether a newer instance has since replaced the shared
        // callback.
        markHook = attendanceMarkInterface
    }

    private fun callFetchBatchWiseAttendanceAPI() {
        // The same date is sent as both bounds, so the fetch covers one day.
        val reqFetchAttendance = ReqFetchBatchAttendance(batchID, attendanceDate, attendanceDate)
        attendanceViewModel.fetchBatchAttendance(reqFetchAttendance)
    }

    private fun callFetchStudentsAPI() {
        // The map is emptied here and refilled by the students observer, so stale entries cannot
        // reach a store request.
        attStoreMap.clear()
        findViewById<ProgressBar>(pbStudents).visibility = View.VISIBLE
        val reqStudentsInBatch = ReqStudentsInBatch(batchID)
        batchViewModel.fetchStudentsInBatch(reqStudentsInBatch)
    }

    private fun callStoreAttendanceAPI() {
        val newList: ArrayList<ReqStoreBatchAttendance.UserDetail> = arrayListOf()
        // The order of users in the request follows HashMap iteration, not the order of the rows
        // on screen.
        attStoreMap.entries.forEach { newList.add(it.value) }

        val reqStoreAttendance =
            ReqStoreBatchAttendance(batchID, attendanceDate, Prefs.getString("my_organization", ""), false, newList)
        attendanceViewModel.storeBatchAttendance(reqStoreAttendance)
    }

    private fun callUpdateAttendanceAPI(attendanceID: String, isPresent: Boolean) {
        val reqUpdateAttendance =
            ReqUpdateBatchAttendance(listOf(attendanceID), isPresent)
        attendanceViewModel.updateBatchAttendance(reqUpdateAttendance)
    }

    /**
     * An empty list shows the no-item view and hides Select all and Reset. Mark's visibility is
     * left as the caller set it.
     */
    private fun setupStoreRecyclerView(listOfStudents: List<RespStudentsInBatch.User>) {
        if (listOfStudents.isEmpty()) {
            findViewById<LinearLayout>(llNoItemError).visibility = View.VISIBLE
            findViewById<RecyclerView>(rvStudentsList).visibility = View.GONE
            findViewById<MaterialButton>(btnSelectAll).visibility = View.GONE
            findViewById<MaterialButton>(btnReset).visibility = View.GONE
        } else {
            // A new adapter is created for each load and kept in studentsAdapter for the bulk
            // select and reset actions.
            studentsAdapter = AttendanceStoreAdapter(listOfStudents, this, batchID)
            findViewById<RecyclerView>(rvStudentsList).adapter = studentsAdapter
            findViewById<RecyclerView>(rvStudentsList).layoutManager = LinearLayoutManager(this)

            findViewById<RecyclerView>(rvStudentsList).visibility = View.VISIBLE
            findViewById<LinearLayout>(llNoItemError).visibility = View.GONE
            findViewById<MaterialButton>(btnSelectAll).visibility = View.VISIBLE
            findViewById<MaterialButton>(btnReset).visibility = View.VISIBLE
        }
    }

    private fun setupUpdateRecyclerView(userDetailList: List<RespFetchBatchAttendance.UserDetail>) {
        // Unlike the store list, an empty saved record changes no buttons, since update mode
        // already hid them.
        if (userDetailList.isEmpty()) {
            findViewById<LinearLayout>(llNoItemError).visibility = View.VISIBLE
            findViewById<RecyclerView>(rvStudentsList).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(rvStudentsList).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(rvStudentsList).adapter = AttendanceUpdateAdapter(userDetailList, this)
            findViewById<LinearLayout>(llNoItemError).visibility = View.GONE
            findViewById<RecyclerView>(rvStudentsList).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        attendanceViewModel.disposeElements()
        batchViewModel.disposeElements()
        // The shared callback is swapped for a no-op only if this instance still owns it. Later
        // calls then reach no destroyed activity, and a newer instance's callback is left in
        // place.
        if (attendanceMarkInterface === markHook) {
            attendanceMarkInterface = object : AttendanceMarkInterface {
                override fun onChecked(user: ReqStoreBatchAttendance.UserDetail, checked: Boolean) {}
                override fun onUpdate(userId: String, name: String, status: Boolean) {}
            }
        }
        markHook = null
    }

    companion object {
        /**
         * This is shared by all instances. Reading it before any setupUI has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var attendanceMarkInterface: AttendanceMarkInterface
    }

    /**
     * onChecked edits the pending store map, while onUpdate sends a change to an already saved
     * record at once.
     */
    interface AttendanceMarkInterface {
        fun onChecked(user: ReqStoreBatchAttendance.UserDetail, checked: Boolean)
        fun onUpdate(userId: String, name: String, status: Boolean)
    }
}
