/*
 * Shows a bottom sheet where the user picks a new date and time for one meeting and then asks the
 * shared view model to reschedule it. The meeting id comes from the arguments that newInstance
 * sets. Tapping the overlay runs a date picker and then a time picker. The combined local time is
 * checked against the moment the pickers were opened, and if it passes, the start and end times
 * are stored on the view model. The button passes only the meeting id, so the picked times reach
 * the view model separately through its setters. Observers swap the button for a progress bar
 * while loading, show errors, and on success show the message, post a DismissEvent and close the
 * sheet.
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
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.chirm.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.talnenia.connect.admin.model.parent.RespRescheduleUpcomingMeeting
import com.talnenia.connect.admin.views.parent.calls.viewmodel.ParentCallsViewModel
import com.talnenia.connect.utils.MyDateValidator
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.getFormattedDate
import com.talnenia.connect.utils.getHHmm
import com.talnenia.connect.utils.getUTCdate
import com.connect.talnenia.R.id as ViewIds
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Calendar
import java.util.TimeZone

class RescheduleCallFragment: BottomSheetDialogFragment() {
    private val callsViewModel: ParentCallsViewModel by viewModel()

    private val utils: Utils by inject()

    /**
     * Stays empty if the arguments lack the id, and that empty value is still what the button
     * sends.
     */
    private var meetingId: String = ""

    companion object {
        private const val MEETING_ID = "meeting_id"

        fun newInstance(meetingId: String = "") =
            RescheduleCallFragment().apply {
                arguments = bundleOf(MEETING_ID to meetingId)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getString with a default gives "" when the key is missing, so meetingId never
            // becomes null.
            meetingId = it.getString(MEETING_ID, "") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_reschedule_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            this@RescheduleCallFragment.dismiss()
        }

        requireView().findViewById<View>(ViewIds.dateTimeOverlay).setOnClickListener {
            openDatePicker()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnRechedule).setOnClickListener {
            callsViewModel.rescheduleCall(meetingId)
        }

        setupObservers()
    }

    private fun setupObservers() {

        // The observers are bound to viewLifecycleOwner, so they stop when the sheet's view is
        // destroyed. On success a null message is shown as an empty string, and DismissEvent(1) is
        // posted on the default bus before the sheet closes.
        callsViewModel.rescheduleCallResponse.observe(this@RescheduleCallFragment.viewLifecycleOwner) {
            utils.showMessage(it.message ?: "")
            EventBus.getDefault().post(DismissEvent(1))
            this@RescheduleCallFragment.dismiss()
        }

        callsViewModel.rescheduleCallLoader.observe(this@RescheduleCallFragment.viewLifecycleOwner) {
            // When loading is true the progress bar shows and the button is gone, so the button
            // cannot be tapped again while a request is in flight. When it is false, both go back.
            this@RescheduleCallFragment.requireView().findViewById<ProgressBar>(ViewIds.pbReschedule).isVisible = it
            this@RescheduleCallFragment.requireView().findViewById<MaterialButton>(ViewIds.btnRechedule).isGone = it
        }

        callsViewModel.rescheduleCallError.observe(this@RescheduleCallFragment.viewLifecycleOwner) {
            utils.showError(it)
        }
    }

    private fun openDatePicker() {
        // This moment is captured once per call. It seeds the time picker's initial hour and
        // minute, and it is the reference for the past-time check, not the time at which the user
        // confirms.
        val now = Calendar.getInstance()
        // Today's date as UTC midnight, the form the date picker expects
        val today = MaterialDatePicker.todayInUtcMilliseconds()

        // The earliest selectable date and the validator both use today's UTC-midnight value, not
        // the raw current time.
        val dateRangeConstraintBuilder = CalendarConstraints.Builder()
            .setStart(today) //Today
            .setValidator(MyDateValidator(today))

        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText("Set Start Date")
            .setSelection(today)
            .setCalendarConstraints(dateRangeConstraintBuilder.build())
            .build()

        datePicker.show(
            requireActivity().supportFragmentManager,
            "Date Picker"
        )

        // selectedStartDate is the UTC-midnight millis of the chosen day.
        datePicker.addOnPositiveButtonClickListener { selectedStartDate ->
            val startDate = selectedStartDate
            val hour = now.get(Calendar.HOUR_OF_DAY)
            val minute = now.get(Calendar.MINUTE)
            // The 12-hour clock only affects the display; timePicker.hour still reads 0 to 23.
            val clockFormat = TimeFormat.CLOCK_12H

            val timePicker = MaterialTimePicker.Builder()
                .setTimeFormat(clockFormat)
                .setHour(hour)
                .setMinute(minute)
                .setTitleText("Set Start Time")
                .build()

            timePicker.show(
                requireActivity().supportFragmentManager,
                "Time Picker"
            )

            timePicker.addOnPositiveButtonClickListener {

                val selectedStartHour = timePicker.hour
                val selectedStartMinute = timePicker.minute

                val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                // Only the day, month and year are read here, in UTC, the zone of the date picker selection.
                calendar.clear()
                calendar.timeInMillis = startDate

                val day = calendar[Calendar.DAY_OF_MONTH]
                val month = calendar[Calendar.MONTH]
                val year = calendar[Calendar.YEAR]

                // Clearing again and switching to the device zone makes set() build a local
                // wall-clock time with seconds and milliseconds at zero. For example, 5 March with
                // 3:30 PM in a UTC+5:30 zone gives 15:30 local, which is 10:00 UTC.
                calendar.clear()
                calendar.timeZone = TimeZone.getDefault()

                calendar.set(
                    year,
                    month,
                    day,
                    selectedStartHour,
                    selectedStartMinute
                )

                // Only a time strictly earlier than the captured moment is rejected, so an equal
                // time passes. For example, with now at 10:15, picking today at 10:00 reopens the
                // date picker and shows the error.
                if(now.timeInMillis > calendar.timeInMillis) {
                    openDatePicker()
                    utils.showError("Selected time cannot be same as the current time")
                } else {
                    // The date and time fields show the local instant through the shared
                    // formatting extensions.
                    this@RescheduleCallFragment.requireView().findViewById<EditText>(ViewIds.etDate).setText(calendar.timeInMillis.getFormattedDate())
                    this@RescheduleCallFragment.requireView().findViewById<EditText>(ViewIds.etTime).setText(calendar.timeInMillis.getHHmm())
                    // The start is sent as the picked instant in UTC, and the end is the
                    // same instant plus 40 minutes (2,400,000 ms).
                    callsViewModel.setRescheduleStartTime(getUTCdate(calendar.timeInMillis))
                    callsViewModel.setRescheduleEndTime(getUTCdate(calendar.timeInMillis + (40*60*1000).toLong()))
                }
            }
        }
    }
}
