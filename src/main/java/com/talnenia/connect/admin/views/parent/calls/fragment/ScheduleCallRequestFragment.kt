/*
 * A bottom sheet for scheduling a call with a parent about a student. newInstance packs the ids
 * and names into arguments, and onCreate reads them back into fields. onViewCreated then pushes
 * the ids into ParentCallsViewModel before wiring the UI and observers. A date picker leads to a
 * time picker, and only a start that is not in the past fills the date and time fields and sets
 * the start and end times on the view model. The schedule button then submits, and the observers
 * show progress, errors or success.
 */
package com.talnenia.connect.admin.views.parent.calls.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.talnenia.connect.admin.model.parent.RespScheduleCallWithParent
import com.talnenia.connect.admin.views.parent.calls.viewmodel.ParentCallsViewModel
import com.talnenia.connect.utils.MyDateValidator
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.getFormattedDate
import com.talnenia.connect.utils.getHHmm
import com.talnenia.connect.utils.getUTCdateWithTimeZone
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Calendar

/**
 * Every value the view model needs is set from this sheet: ids in onViewCreated and times only
 * after a valid pick.
 */
class ScheduleCallRequestFragment : RoundedBottomSheetDialogFragment() {

    /**
     * Resolved through Koin's viewModel delegate, so the setters and the observed results below
     * all go through this one instance.
     */
    private val callsViewModel by viewModel<ParentCallsViewModel>()
    /**
     * These five fields stay empty strings until onCreate copies them from the arguments.
     */
    private var meetingId: String= ""
    private var parentId: String= ""
    private var parentName: String= ""
    private var studentId: String= ""
    private var studentName: String= ""
    private val utils: Utils by inject()

    companion object {
        private const val MEETING_ID = "meeting_id"
        private const val PARENT_ID = "parent_id"
        private const val PARENT_NAME = "parent_name"
        private const val STUDENT_ID = "student_id"
        private const val STUDENT_NAME = "student_name"

        // Any argument left out is stored as an empty string, so onCreate never reads a missing
        // key for a sheet built here.
        fun newInstance(meetingId: String = "",
                        parentId: String = "",
                        parentName: String = "",
                        studentId:String = "",
                        studentName:String = ""): ScheduleCallRequestFragment =
            ScheduleCallRequestFragment().apply {
                arguments = bundleOf(MEETING_ID to meetingId,
                                     PARENT_ID to parentId,
                                     PARENT_NAME to parentName,
                                    STUDENT_ID to studentId,
                                    STUDENT_NAME to studentName)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null arguments or a missing key both fall back to an empty string.
        meetingId = arguments?.getString(MEETING_ID, "")?:""
        parentId = arguments?.getString(PARENT_ID, "")?:""
        parentName = arguments?.getString(PARENT_NAME, "")?:""
        studentId = arguments?.getString(STUDENT_ID, "")?:""
        studentName = arguments?.getString(STUDENT_NAME, "")?:""
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_schedule_call_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ids must reach the view model before the schedule button can call
        // scheduleRequestedCall, so they are set before any click listener exists.
        callsViewModel.setRequestMeetingId(meetingId)
        callsViewModel.setRequestedCallStudentId(studentId)
        callsViewModel.setRequestedCallParentId(parentId)
        setupUI()
        setupObservers()
    }

    private fun setupUI(){

        view!!.findViewById<EditText>(com.connect.talnenia.R.id.etParentName).setText(parentName)
        view!!.findViewById<EditText>(com.connect.talnenia.R.id.etStudentName).setText(studentName)

        view!!.findViewById<ImageView>(com.connect.talnenia.R.id.ivClose).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<View>(com.connect.talnenia.R.id.dateTimeOverlay).setOnClickListener {
            openDatePicker()
        }

        // Submits whatever the view model holds; nothing here checks that a date and time were
        // picked first.
        view!!.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnSchedule).setOnClickListener {
            callsViewModel.scheduleRequestedCall()
        }
    }

    /**
     * The current moment is captured once in calendarTime. It sets the picker's defaults and is
     * the bound that a chosen start must not fall before.
     */
    private fun openDatePicker(){
        val calendarTime = Calendar.getInstance() //To get current date
        // The date picker works in UTC, so the local offset is added to make its day match the
        // local date. For example, at UTC+5:30, local 01:00 on day D is 19:30 UTC on D-1, and
        // adding 19800000 ms moves it to 01:00 UTC on D.
        val calendarConstraintsMillis = calendarTime.timeInMillis + calendarTime.timeZone.getOffset(calendarTime.timeInMillis) // device UTC offset in milliseconds

        val constraintsBuilder = CalendarConstraints.Builder()
            .setStart(calendarConstraintsMillis)
            .setValidator(MyDateValidator(calendarConstraintsMillis))

        val builder = MaterialDatePicker.Builder.datePicker().setTitleText("Set Start Date")
            .setSelection(calendarConstraintsMillis)
            .setCalendarConstraints(constraintsBuilder.build())
        val picker = builder.build()

        picker.show(requireActivity().supportFragmentManager, "Date Picker")

        picker.addOnPositiveButtonClickListener {
            // Takes off the device's UTC offset, as was added to the initial selection and start
            // bound above.
            val selectedDateInMillis = it - calendarTime.timeZone.getOffset(it)

            // The time picker opens at the hour and minute from when the date picker was opened.
            val hour = calendarTime.get(Calendar.HOUR_OF_DAY)
            val min = calendarTime.get(Calendar.MINUTE)
            val timePicker: MaterialTimePicker = MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_12H)
                .setHour(hour)
                .setMinute(min)
                .setTitleText("Set Start Time")
                .build()
            timePicker.show(requireActivity().supportFragmentManager, "Time Picker")

            timePicker.addOnPositiveButtonClickListener {
                val hour = timePicker.hour
                val minute = timePicker.minute

                val calendar = Calendar.getInstance()
                // clear() zeroes every field, so seconds and milliseconds stay zero after set().
                // Only the local year, month and day are taken from the shifted date.
                calendar.clear()
                calendar.timeInMillis = selectedDateInMillis
                val date = calendar.get(Calendar.DATE)
                val month = calendar.get(Calendar.MONTH)
                val year = calendar.get(Calendar.YEAR)

                calendar.clear()
                calendar.set(year, month , date, hour, minute)

                // An exactly equal instant passes this check. If the sheet opened at 10:15:30,
                // picking today at 10:15 gives 10:15:00 and is rejected, while 10:16 is accepted.
                if(calendarTime.timeInMillis > calendar.timeInMillis){
                    // Reopening starts a new pass with a freshly captured current time.
                    openDatePicker()
                    utils.showError("Selected time cannot be same as the current time")
                }else {
                    view!!.findViewById<EditText>(com.connect.talnenia.R.id.etDate).setText(calendar.timeInMillis.getFormattedDate())
                    view!!.findViewById<EditText>(com.connect.talnenia.R.id.etTime).setText(calendar.timeInMillis.getHHmm())

                    val callStartTime = calendar.timeInMillis
                    // The end is always a fixed duration after the start; the user does not choose
                    // it.
                    val callEndTime = callStartTime + 2400000 // 40 mins in milliseconds

                    // Both instants are moved back by the offset in effect at the start time
                    // before formatting. The end uses that same offset even if the offset changes
                    // within the call. At UTC+5:30, 19800000 ms is subtracted from each.
                    val utcOffset = calendar.timeZone.getOffset(callStartTime)
                    val callStartDateAndTimeWithTimeZone = (callStartTime - utcOffset).getUTCdateWithTimeZone()
                    val callEndDateAndTimeWithTimeZone = (callEndTime - utcOffset).getUTCdateWithTimeZone()

                    callsViewModel.setRequestCallStartTime(callStartDateAndTimeWithTimeZone)
                    callsViewModel.setRequestCallEndTime(callEndDateAndTimeWithTimeZone)
                }

            }
        }
    }

    /**
     * Tied to viewLifecycleOwner, so the callbacks stop once the sheet's view is destroyed.
     */
    private fun setupObservers(){

        // On success, a null message is shown as an empty string. A DismissEvent(1) is posted on
        // the default EventBus for other subscribers before the sheet closes.
        callsViewModel.scheduleRequestedCallResponse.observe(viewLifecycleOwner, Observer<RespScheduleCallWithParent> {
            utils.showMessage(it.message.orEmpty())
            EventBus.getDefault().post(DismissEvent(1))
            dismiss()
        })

        // While loading, the button is hidden in favour of the progress bar, so it cannot be
        // tapped again until the flag turns false.
        callsViewModel.scheduleCallResponseLoader.observe(viewLifecycleOwner, Observer {
            view!!.findViewById<ProgressBar>(com.connect.talnenia.R.id.pbScheduleRequest).visibility = if (it) View.VISIBLE else View.GONE
            view!!.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnSchedule).visibility = if (it) View.GONE else View.VISIBLE
        })
        callsViewModel.scheduleCallResponseError.observe(viewLifecycleOwner, Observer {
            utils.showError(it)
        })
    }
}
