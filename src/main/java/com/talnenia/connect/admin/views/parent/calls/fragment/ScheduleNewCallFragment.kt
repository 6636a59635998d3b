/*
 * Bottom-sheet dialog that collects a license, a start date and a start time for one student's new
 * call, and passes them to ParentCallsViewModel, which schedules it. onCreate gives the view model
 * the student id from the arguments. onViewCreated starts the batch and license fetches, then sets
 * up clicks and LiveData observers. The license observer sets selectedLicenseEmail, and the
 * schedule button will not act while it is blank. The date picker leads into the time picker,
 * which sets the start and end times on the view model; a success response posts a DismissEvent
 * and closes the sheet.
 */
package com.talnenia.connect.admin.views.parent.calls.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.talnenia.connect.admin.views.parent.calls.viewmodel.ParentCallsViewModel
import com.talnenia.connect.utils.MyDateValidator
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.getFormattedDate
import com.talnenia.connect.utils.getHHmm
import com.talnenia.connect.utils.getUTCdate
import java.util.Calendar
import java.util.TimeZone
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ScheduleNewCallFragment : RoundedBottomSheetDialogFragment() {

    private val callsViewModel by viewModel<ParentCallsViewModel>()

    private var studentId = ""
    private val utils by inject<Utils>()
    /**
     * Empty means there is no usable license, and the schedule button then only shows an error. It
     * is set either by the license observer or by typing into etLicense.
     */
    private var selectedLicenseEmail = ""

    companion object {
        private const val STUDENT_ID = "student_id"
        /**
         * The id travels in the arguments bundle rather than a field, so it is still there when
         * the fragment is recreated and onCreate reads it back.
         */
        fun newInstance(studentId: String) =
            ScheduleNewCallFragment().apply {
                arguments = bundleOf(STUDENT_ID to studentId)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing or null argument becomes "", and that empty id is still passed to the view
            // model below.
            studentId = it.getString(STUDENT_ID) ?: ""
        }
        // This runs on every onCreate, so the view model holds the id before the fetches in
        // onViewCreated start.
        callsViewModel.setSelectedNewCallStudentId(studentId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_schedule_new_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData delivers its latest value once observed, so setting up the observers after
        // these calls still receives results that are already posted.
        callsViewModel.fetchActiveBatches()
        callsViewModel.fetchZoomLicenses()

        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<View>(ViewIds.dateTimeOverlay).setOnClickListener {
            openDatePicker()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnSchedule).setOnClickListener {
            // isNotBlank also rejects whitespace-only typed text. The date and time are not
            // checked here; that is left to the view model.
            if (selectedLicenseEmail.isNotBlank())
                callsViewModel.scheduleNewCall()
            else utils.showError("Select a license to schedule the call")
        }
    }

    private fun setupObservers() {
        callsViewModel.zoomLicenses.observe(viewLifecycleOwner) {
            val licenses = it ?: listOf()
            // With no licenses the user types an email instead, and each edit is copied into
            // selectedLicenseEmail and the view model.
            if (licenses.isNullOrEmpty()) {
                requireView().findViewById<TextView>(ViewIds.tvLicenseLabel).text =
                    getString(R.string.enter_license)
                ViewUtils.show(requireView().findViewById(ViewIds.etLicense))
                ViewUtils.hide(requireView().findViewById(ViewIds.tvLicense))
                requireView().findViewById<EditText>(ViewIds.etLicense)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                        override fun afterTextChanged(s: Editable?) {
                            selectedLicenseEmail = s?.toString() ?: ""
                            callsViewModel.setSelectedZoomLicense(selectedLicenseEmail)
                        }
                    })
            } else {
                requireView().findViewById<TextView>(ViewIds.tvLicenseLabel).text =
                    getString(R.string.license)
                ViewUtils.hide(requireView().findViewById(ViewIds.etLicense))
                ViewUtils.show(requireView().findViewById(ViewIds.tvLicense))
                // Only the first license is looked at. Only active == false counts as free, so
                // active null is treated like true. For example, active=false with email "a"
                // selects "a"; active=true or null clears the selection and shows "a (In Use)".
                val isFreeLicense = licenses[0].active == false
                if (isFreeLicense) {
                    selectedLicenseEmail = licenses[0].email ?: ""
                    callsViewModel.setSelectedZoomLicense(selectedLicenseEmail)
                    requireView().findViewById<TextView>(ViewIds.tvLicense).text =
                        licenses[0].email
                } else {
                    // Clearing here stops a license selected from an earlier emission from staying
                    // selected once it shows as in use.
                    selectedLicenseEmail = ""
                    requireView().findViewById<TextView>(ViewIds.tvLicense).text =
                        "${licenses[0].email} (In Use)"
                }
            }
        }

        callsViewModel.zoomLicensesError.observe(viewLifecycleOwner){
            utils.showError(it)
        }

        // On success the message is shown ("" if null), DismissEvent(1) goes to any subscribers on
        // the default EventBus, and the sheet closes.
        callsViewModel.scheduleNewCallResponse.observe(viewLifecycleOwner) {
            utils.showMessage(it.message ?: "")
            EventBus.getDefault().post(DismissEvent(1))
            dismiss()
        }

        // While loading, the progress bar takes the place of the schedule button, so it cannot be
        // tapped again until the request ends.
        callsViewModel.scheduleNewCallResponseLoader.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(ViewIds.pbScheduleNew).visibility =
                if (it) View.VISIBLE else View.GONE
            requireView().findViewById<MaterialButton>(ViewIds.btnSchedule).visibility =
                if (it) View.GONE else View.VISIBLE
        }

        callsViewModel.scheduleNewCallResponseError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }
    }

    private fun openDatePicker() {
        // This instant is taken when the picker opens. It supplies the default hour and minute and
        // is the lower bound checked after the time is chosen.
        val calendar = Calendar.getInstance()
        // Shifted by the device's UTC offset, so its UTC date is today's local date. The earliest
        // start, the selection and the validator all use this shifted instant.
        val timeNow = calendar.timeInMillis + calendar.timeZone.getOffset(calendar.timeInMillis)
        // setStart limits the earliest month shown. Which days can be picked is up to
        // MyDateValidator, which gets the same shifted instant.
        val mCalendarConstraints = CalendarConstraints.Builder().setStart(timeNow)
            .setValidator(MyDateValidator(timeNow)).build()
        val mDatePicker =
            MaterialDatePicker.Builder.datePicker().setTitleText("Set Start Date")
                .setSelection(timeNow)
                .setCalendarConstraints(mCalendarConstraints).build()
        mDatePicker.show(requireActivity().supportFragmentManager, "Date Picker")

        mDatePicker.addOnPositiveButtonClickListener { timeInMillis ->
            val hr = calendar.get(Calendar.HOUR_OF_DAY)
            val min = calendar.get(Calendar.MINUTE)
            val mTimePicker = MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_12H)
                .setHour(hr).setMinute(min).setTitleText("Set Start Time").build()
            mTimePicker.show(requireActivity().supportFragmentManager, "Time Picker")
            mTimePicker.addOnPositiveButtonClickListener {
                val hour = mTimePicker.hour
                val minute = mTimePicker.minute
                // date will hold the local-time instant made from the picked UTC day plus the
                // picked hour and minute.
                val date = Calendar.getInstance()
                date.clear()
                // The picker's UTC-midnight selection, read back in UTC fields. The clear below
                // leaves the local calendar empty before the picked hour and minute are set.
                val picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                picked.timeInMillis = timeInMillis
                val day = picked[Calendar.DAY_OF_MONTH]
                val month = picked[Calendar.MONTH]
                val year = picked[Calendar.YEAR]
                date.clear()
                // Kotlin's indexed set maps to Calendar.set(year, month, day, hour, minute).
                // Seconds and milliseconds stay zero because of the clear. For example, UTC day 5
                // of month 2 with 14:30 picked gives local 14:30:00.000 on that day.
                date[year, month, day, hour] = minute
                // The check is against the time the date picker opened, not the time of
                // confirming. A past time reopens the date picker and shows an error. For example,
                // if it opened at 10:15:20, picking 10:15 gives 10:15:00, which is earlier and is
                // rejected.
                if (calendar.timeInMillis > date.timeInMillis) {
                    openDatePicker()
                    utils.showError("Selected time cannot be same as the current time")
                } else {
                    // Both fields are formatted from the same local instant that is sent to the
                    // view model below.
                    requireView().findViewById<EditText>(ViewIds.etDate).setText(getFormattedDate(date.timeInMillis))
                    requireView().findViewById<EditText>(ViewIds.etTime).setText(getHHmm(date.timeInMillis))
                    // Start is the picked instant in UTC; the end is 2,400,000 ms (40 minutes)
                    // later.
                    callsViewModel.setNewCallStartTime(
                        getUTCdate(
                            date.timeInMillis
                        )
                    )
                    // the call ends 40 minutes after its start
                    callsViewModel.setNewCallEndTime(
                        getUTCdate(
                            date.timeInMillis + 2400000
                        )
                    )
                }
            }
        }
    }
}
