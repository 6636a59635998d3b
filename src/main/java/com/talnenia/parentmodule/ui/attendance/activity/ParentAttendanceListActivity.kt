/*
 * Shows a parent's attendance records with an overall summary, and can filter them by a date
 * picked in a Material date picker. onCreate wires the toolbar, date field and clear button, then
 * starts an unfiltered fetch and registers observers on the dashboard view model. The summary
 * observer fills in the percentage, counts and colours. The list observer rebuilds the
 * RecyclerView and toggles the summary and empty views. Picking a date stores it in selectedDate
 * and fetches again with that date, and the clear button resets it and fetches again without one.
 */
package com.talnenia.parentmodule.ui.attendance.activity

import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R as ConnectR
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.talnenia.connect.utils.MyOnlyPastDatesValidator
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.getDate_yyyy_MM_dd
import com.talnenia.connect.utils.getFormattedDate
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.attendance.RespFetchAllAttendance
import com.talnenia.parentmodule.ui.attendance.adapter.ParentAttendanceListAdapter
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.round
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentAttendanceListActivity : ParentModuleBaseActivity() {

    private val dashboardViewModel : ParentDashboardViewModel by viewModel()
    private val utils : Utils by inject()
    /**
     * Starts at the current time and goes back to it when the search is cleared. It is the
     * picker's initial selection each time the picker opens.
     */
    private var selectedDate: Long = Calendar.getInstance().timeInMillis

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_attendance_list)
        findViewById<View>(R.id.parent_toolbar).apply {
            findViewById<ImageButton>(R.id.ibBack).apply {
                setOnClickListener { super.onBackPressed() }
            }
            findViewById<TextView>(R.id.tvHeading).apply {
                text = getString(ConnectR.string.attendance)
            }
        }
        // This first fetch passes no date, so it loads unfiltered attendance. It is requested
        // before setupObservers runs at the end of onCreate.
        dashboardViewModel.fetchAllAttendance()
        findViewById<View>(R.id.datePickerOverlay).apply {
            setOnClickListener { openDatePicker() }
        }
        findViewById<ImageButton>(R.id.ibClearSearch).apply {
            // Clearing undoes a picked date: it resets selectedDate, empties the field, fetches
            // again without a date and hides this button. Only a confirmed picker selection shows
            // the button again.
            setOnClickListener {
                selectedDate = Calendar.getInstance().timeInMillis
                this@ParentAttendanceListActivity.findViewById<EditText>(R.id.etSearchDate).setText("")
                dashboardViewModel.fetchAllAttendance()
                ViewUtils.hide(this)
            }
        }
        setupObservers()
    }

    private fun setupObservers() {
        dashboardViewModel.fetchAttendanceResponse.observe(this@ParentAttendanceListActivity){
            // Rounds to one decimal place, for example 72.46 becomes 724.6, then 725.0, then 72.5.
            // A null percentage is treated as 0.0.
            val percent = round((it.percentage ?: 0.0) * 10.0) / 10
            findViewById<TextView>(R.id.tvPercent).text = "$percent%"
            // The indicator takes the truncated integer, so 72.5 shows as progress 72.
            findViewById<CircularProgressIndicator>(R.id.cpi).progress = percent.toInt()
            findViewById<TextView>(R.id.tvAttended).text = it.attendedClasses.toString()
            findViewById<TextView>(R.id.tvTotal).text = it.totalClasses.toString()
            // Both colour lines use the same threshold written two ways: 50.0 or less is red, and
            // 50.1 is green.
            findViewById<TextView>(R.id.tvPercent).setTextColor(resources.getColor(if(percent <= 50) R.color.attendance_red else R.color.attendance_green))
            findViewById<CircularProgressIndicator>(R.id.cpi).setIndicatorColor(resources.getColor(if(!(percent <= 50)) R.color.attendance_green else R.color.attendance_red))
        }
        dashboardViewModel.allAttendanceList.observe(this@ParentAttendanceListActivity){
            setupAttendanceRV(it)
        }
        dashboardViewModel.fetchAttendanceLoader.observe(this@ParentAttendanceListActivity){
            findViewById<ProgressBar>(R.id.pb).visibility = if(it) VISIBLE else GONE
            findViewById<RecyclerView>(R.id.rvAttendance).visibility = if(it) GONE else VISIBLE
        }
        // An error also shows the no-item layout. Only a later non-empty list hides it again,
        // through setupAttendanceRV.
        dashboardViewModel.fetchAttendanceError.observe(this@ParentAttendanceListActivity){error ->
            findViewById<LinearLayout>(R.id.llNoItemError).apply {
                ViewUtils.show(this)
            }
            utils.showError(error)
        }
    }

    private fun setupAttendanceRV(list: List<RespFetchAllAttendance.Attendance>) {
        // The overall summary is shown only when there are records, and the no-item layout is
        // shown only when there are none.
        findViewById<ConstraintLayout>(R.id.clOverallContainer).visibility = if(list.isNotEmpty()) VISIBLE else GONE
        findViewById<LinearLayout>(R.id.llNoItemError).visibility = if(list.isNotEmpty()) GONE else VISIBLE
        findViewById<RecyclerView>(R.id.rvAttendance).apply {
            adapter = ParentAttendanceListAdapter(list)
        }
    }

    private fun openDatePicker() {
        // Adds 5 hours and 30 minutes, which is 18000000 + 1800000 = 19800000 ms, to the current
        // epoch time. The result is both the calendar's end bound and the validator's limit.
        val gmtPlusFiveThirty = Calendar.getInstance().timeInMillis + TimeUnit.HOURS.toMillis(5) + 30*60*1000
        val constraints = CalendarConstraints.Builder()
            .setEnd(gmtPlusFiveThirty)
            .setValidator(MyOnlyPastDatesValidator(gmtPlusFiveThirty))
            .build()

        val builder: MaterialDatePicker.Builder<Long> = MaterialDatePicker.Builder.datePicker()
        builder.setTitleText("Set Start Date")
        builder.setSelection(selectedDate)
        builder.setCalendarConstraints(constraints)
        val picker: MaterialDatePicker<Long> = builder.build()
        picker.show(supportFragmentManager, "Date Picker")
        // Confirming a date stores it, shows it formatted in the field, fetches again with the
        // getDate_yyyy_MM_dd form of the date and reveals the clear button. The listener is added
        // after show, but it is in place before any user click.
        picker.addOnPositiveButtonClickListener { selection ->
            selectedDate = selection
            findViewById<EditText>(R.id.etSearchDate).setText(selectedDate.getFormattedDate())
            dashboardViewModel.fetchAllAttendance(selectedDate.getDate_yyyy_MM_dd())
            ViewUtils.show(findViewById<ImageButton>(R.id.ibClearSearch))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // As in onCreate's pairing, view-model cleanup happens when the activity is destroyed.
        dashboardViewModel.disposeElements()
    }
}
