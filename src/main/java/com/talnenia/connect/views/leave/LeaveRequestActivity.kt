/*
 * Lets the user pick a leave start date and end date, type a reason, and post the request to the
 * server. Each date picker writes the chosen day into one shared calendar. The picker then shows
 * that day as a plain date in its label and stores a full timestamp in startDate or endDate. On
 * submit, those two strings and the reason field are checked, a ReqRequestLeave is built and sent
 * asynchronously with the stored token, and the outcome is reported as a snack or toast. A
 * separate button opens MyLeaveRequestActivity.
 */
package com.talnenia.connect.views.leave

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.model.leave.ReqRequestLeave
import com.talnenia.connect.model.leave.RespRequestLeave
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LeaveRequestActivity : AppCompatActivity() {
    private val toolbarHelper: ToolbarHelper by inject()
    /**
     * Koin resolves this lazily on first access. The click handlers and network callbacks use it
     * to show snacks and to start activities.
     */
    private val utils : Utils by inject()
    /**
     * Obtained when the activity object is constructed, so before onCreate runs.
     */
    val userService: UserService = ApiUtils.getUserService()

    /**
     * Both pickers share this calendar, so each dialog opens on whichever date was picked last.
     * Its time-of-day fields keep the moment the activity was created, because the listeners set
     * only year, month and day.
     */
    private val myCalendar: Calendar = Calendar.getInstance()
    /**
     * Stays empty until a start date is picked, and callLeaveRequestApi treats blank as missing.
     * endDate follows the same rule.
     */
    var startDate:String ="";
    var endDate:String ="";
    /**
     * Wires the toolbar, both date pickers, submit and the my-requests button. The same view ids
     * are looked up more than once, which the lint suppression allows.
     */
    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_request)
        val textView_heading: TextView = findViewById<TextView>(ViewIds.tvToolbarHeading)
        textView_heading.text = "Request Leave"

        val btBack: LinearLayout = findViewById<LinearLayout>(ViewIds.btToolbarBack)
        // Delegates to the default back handling, which finishes this activity when nothing else
        // consumes the event.
        btBack.setOnClickListener { super.onBackPressed() }

        // Copies the picked year, month (zero-based, as DatePickerDialog reports it) and day into
        // myCalendar before formatting. Both the label and the timestamp are read from the
        // calendar, not from these arguments.
        val dateSetListener_start = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val startLabel = findViewById<RegularTextView>(ViewIds.start_date_text)
            updateStartDate(startLabel)
          // startDate holds the timestamp from convertDate, not the label text.
          startDate = convertDate()
        }
        val dateSetListener_end = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val endLabel = findViewById<RegularTextView>(ViewIds.end_date_text)
            updateEndDate(endLabel)
            endDate = convertDate()

        }

        findViewById<RegularTextView>(ViewIds.start_date_text).setOnClickListener {
            val datePickerDialog = DatePickerDialog(
                this, dateSetListener_start, myCalendar.get(Calendar.YEAR), myCalendar.get(
                    Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH))
           // The earliest selectable moment is one second before now, so days before today cannot
           // be chosen. The dialog opens on myCalendar's current date.
           datePickerDialog.datePicker.minDate =  System.currentTimeMillis() - 1000
            datePickerDialog.show()
        }
        findViewById<RegularTextView>(ViewIds.end_date_text).setOnClickListener {
            DatePickerDialog(this, dateSetListener_end, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).apply {
                // Uses the same lower bound as the start picker. This picker is not limited by the
                // chosen start, so the order of the two dates is only checked at submit.
                datePicker.minDate = System.currentTimeMillis() - 1000
            }.show()
        }

        findViewById<RelativeLayout>(ViewIds.btSubmit).setOnClickListener {

            callLeaveRequestApi()

        }

        findViewById<TextView>(ViewIds.btmyRequest).setOnClickListener {
          utils.startNewActivity(this,null,MyLeaveRequestActivity::class.java)
        }

    }

    /**
     * Sends the request only when both dates and the reason are non-blank and the end is not before
     * the start. Whitespace-only counts
     * as blank. Otherwise it shows a snack naming the required fields.
     */
    fun callLeaveRequestApi()
    {
        var requestLeave = ReqRequestLeave()
        // Authorization value built from the token saved in preferences, with a Bearer prefix.
        val token = "Bearer ${Prefs.getString("token", " ")}"
        if(!endDate.isBlank() && !startDate.isBlank() &&
            !findViewById<EditText>(ViewIds.etLeaveReason).text.toString().isBlank()) {
            // Comparing the strings works as a date check because both begin with a zero-padded
            // year-month-day. For example, day 05 against day 12 differs at '0' versus '1', so the
            // earlier day sorts first. Both values share the calendar's time of day, so picking
            // the same day twice compares equal and passes.
            if (endDate < startDate) {
                utils.showSnack("End Date cannot be before Start Date",findViewById<LinearLayout>(ViewIds.ll_LeaveRqst))
                return
            }
            requestLeave.to = endDate
            requestLeave.from = startDate
            // The organization id comes from preferences and is empty when none is stored.
            requestLeave.orgId = Prefs.getString("my_organization", "")
            requestLeave.reason = findViewById<EditText>(ViewIds.etLeaveReason).text.toString()

            // enqueue runs the call off the main thread, and Retrofit on Android delivers these
            // callbacks on the main thread, so they can touch views directly.
            userService.requestLeave(token, requestLeave).enqueue(object :
                Callback<RespRequestLeave> {
                override fun onFailure(call: Call<RespRequestLeave>, t: Throwable) {
                    // Reached on network or conversion errors, not on HTTP error codes, which
                    // arrive in onResponse.
                    Toast.makeText(this@LeaveRequestActivity, "Failed", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<RespRequestLeave>,
                    response: Response<RespRequestLeave>
                ) {
                    val code = response.code()
                    // Only exactly 200 counts as success. Any other code, including other 2xx
                    // values such as 201, goes to the failure snack.
                    if (code == 200) {
                        if (response.code() == 200) {
                            utils.showSnack(
                                "Leave request submitted successfully",
                                findViewById<LinearLayout>(ViewIds.ll_LeaveRqst)
                            )

                        }
                    } else {
                        utils.showSnack(
                            "Leave request failed",
                            findViewById<LinearLayout>(ViewIds.ll_LeaveRqst)
                        )
                    }
                }
            })
        }
        else
        {
            utils.showSnack("Start Date , End Date and Reason are Mandatory",findViewById<LinearLayout>(ViewIds.ll_LeaveRqst))

        }
    }

    /**
     * Writes myCalendar's date into the label as year-month-day with US digits, so the listener
     * must update the calendar first.
     */
    private fun updateEndDate(endLabel: RegularTextView) {
        val sdf = SimpleDateFormat("yyyy-MM-dd",Locale.US)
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
        // Server format is the picked date plus the calendar's time of day, rendered in the
        // calendar's zone with its offset, so the date part is the day picked. HH is the 24-hour
        // clock field.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
        dateFormat.timeZone = myCalendar.timeZone
        return dateFormat.format(myCalendar.time)
    }

}
