/*
 * Bottom-sheet form for requesting leave, with the same pickers, validation and request body as
 * LeaveRequestActivity. Here views are found through requireView() and messages go through
 * utils.showMessage. Each picker sets the shared calendar, updates its label and stores a
 * timestamp in startDate or endDate. Submit checks those strings and the reason before sending. On
 * success the sheet posts a LeaveEvent on the default EventBus and dismisses itself, so
 * subscribers to that event hear of the new request.
 */
package com.talnenia.connect.views.leave

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.model.leave.ReqRequestLeave
import com.talnenia.connect.model.leave.RespRequestLeave
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.LeaveEvent
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LeaveRequestSheet : RoundedBottomSheetDialogFragment() {
    /**
     * Koin resolves this lazily on first use. It is needed for every validation and result
     * message.
     */
    private val utils: Utils by inject()
    /**
     * Obtained when the fragment object is constructed, before any view exists.
     */
    val userService: UserService = ApiUtils.getUserService()

    /**
     * Both pickers share this calendar, so each opens on the last picked date. The time of day
     * stays at the sheet's creation, since only year, month and day are ever set.
     */
    private val myCalendar: Calendar = Calendar.getInstance()
    /**
     * Stays empty until a date is picked, and blank counts as missing at submit.
     */
    var startDate: String =""
    var endDate: String =""
    /**
     * Only inflates the layout. All wiring happens in onViewCreated, where the view is already
     * attached to the fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.leave_request_sheet, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets the zero-based month and the day on the calendar first, because the label and the
        // timestamp both read from it. Looking up the label through requireView() needs the
        // sheet's view to still exist when the date is set.
        val dateSetListener_start = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val startLabel = requireView().findViewById<RegularTextView>(ViewIds.start_date_text)
            updateStartDate(startLabel)
            // startDate holds the timestamp from convertDate, not the label text.
            startDate = convertDate()
        }
        val dateSetListener_end = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val endLabel = requireView().findViewById<RegularTextView>(ViewIds.end_date_text)
            updateEndDate(endLabel)
            endDate = convertDate()

        }

        requireView().findViewById<RegularTextView>(ViewIds.start_date_text).setOnClickListener {
            // context is null when the fragment is not attached, and the dialog is built only
            // inside this let.
            val datePickerDialog = this.context?.let {
                DatePickerDialog(
                it, dateSetListener_start, myCalendar.get(Calendar.YEAR), myCalendar.get(
                    Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)) }
           // The earliest selectable moment is one second before now, which rules out days before
           // today.
           datePickerDialog!!.datePicker.minDate =  System.currentTimeMillis() - 1000
           datePickerDialog.show()
        }
        requireView().findViewById<RegularTextView>(ViewIds.end_date_text).setOnClickListener {
            val datePickerDialog =
                this.context?.let {
                    DatePickerDialog(it, dateSetListener_end, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)) }
            // Uses the same bound as the start picker. The chosen start does not restrict this
            // one, so the order of the dates is checked at submit.
            datePickerDialog!!.datePicker.minDate =  System.currentTimeMillis() - 1000
            datePickerDialog.show()
        }

        requireView().findViewById<RelativeLayout>(ViewIds.btSubmit).setOnClickListener {

            callLeaveRequestApi()

        }


    }
    /**
     * Requires both dates and a non-blank reason, and the end not before the start. Otherwise it
     * shows a message and sends nothing.
     */
    fun callLeaveRequestApi()
    {
        val requestLeave = ReqRequestLeave()
        // Authorization value built from the token saved in preferences, with a Bearer prefix.
        val token = "Bearer ${Prefs.getString("token", " ")}"

        if(!endDate.isBlank() && !startDate.isBlank() &&
            !requireView().findViewById<EditText>(ViewIds.etLeaveReason).text.toString().isBlank()) {
            // The zero-padded year-month-day prefix makes string order match date order: day 05
            // sorts before day 12 because '0' precedes '1'. The same day picked twice gives equal
            // strings, which passes.
            if (endDate < startDate) {
                utils.showMessage("End Date cannot be before Start Date")
                return
            }
            requestLeave.to = endDate
            requestLeave.from = startDate
            // The organization id comes from preferences and is empty when none is stored.
            requestLeave.orgId = Prefs.getString("my_organization", "")
            requestLeave.reason =
                requireView().findViewById<EditText>(ViewIds.etLeaveReason).text.toString()

            // The call runs asynchronously. Callbacks arrive on the main thread on Android, so
            // they may show messages and dismiss the sheet.
            userService.requestLeave(token, requestLeave).enqueue(object :
                Callback<RespRequestLeave> {
                override fun onFailure(call: Call<RespRequestLeave>, t: Throwable) {
                    Toast.makeText(this@LeaveRequestSheet.context, "Failed", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<RespRequestLeave>,
                    response: Response<RespRequestLeave>
                ) {
                    val code = response.code()
                    // Only exactly 200 is treated as success. Any other code shows the same Failed
                    // toast as a network error.
                    if (code == 200) {
                        if (response.code() == 200) {
                            utils.showMessage(
                                "Leave request submitted successfully"
                            )
                            // Posted before dismissing, on the default bus. Subscribers receive it
                            // in the posting thread unless their subscription sets another thread
                            // mode.
                            EventBus.getDefault().post(LeaveEvent())
                            // The sheet closes only on success, so after a failure the inputs
                            // remain for another try.
                            this@LeaveRequestSheet.dismiss()
                        }
                    } else {
                        Toast.makeText(this@LeaveRequestSheet.context, "Failed", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
        else
        {
            utils.showMessage("Start Date , End Date and Reason are Mandatory")
        }
    }

    /**
     * Formats myCalendar's date as year-month-day with US digits, so the listener must update the
     * calendar before calling this.
     */
    private fun updateEndDate(endLabel: RegularTextView) {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        endLabel.text = sdf.format(myCalendar.time)
    }
    /**
     * Does the same as updateEndDate, for the start label.
     */
    private fun updateStartDate(beginLabel: RegularTextView) {
        val sdf = SimpleDateFormat("yyyy-MM-dd",Locale.US)
        beginLabel.text = sdf.format(myCalendar.time)
    }
    private fun convertDate(): String {
        // Picked date plus the calendar's time of day, in the calendar's zone with its offset, so
        // the date part is the day picked. HH is the 24-hour clock field.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
        dateFormat.timeZone = myCalendar.timeZone
        return dateFormat.format(myCalendar.time)
    }
}
