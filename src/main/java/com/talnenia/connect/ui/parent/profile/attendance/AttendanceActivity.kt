/*
 * Shows a batch's attendance percentage as a label and a coloured progress bar, lets the user
 * adjust it with attend and miss counters, and loads day-by-day attendance records for a chosen
 * date range. onCreate takes the present and total counts from the intent, draws the starting
 * percentage, then wires four counter buttons that change running totals and redraw the same
 * widgets. Two date pickers write into one shared calendar and format it into the start and end
 * fields, which the fetch button passes to ProfileViewModel. LiveData observers on the view model
 * fill the list or show errors, and onDestroy calls its disposeElements.
 */
package com.talnenia.connect.ui.parent.profile.attendance

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R as TalneniaR
import com.pixplicity.easyprefs.library.Prefs
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.user.Attendance
import com.talnenia.connect.data.model.user.UserAttendance
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AttendanceActivity : AppCompatActivity() {

    private val toolbarHelper: ToolbarHelper by inject()
    /**
     * One calendar backs both date pickers, so each picker opens on, and writes into, whatever
     * date was set last.
     */
    private val myCalendar: Calendar = Calendar.getInstance()
    private val profileViewModel: ProfileViewModel by inject()
    private val utils: Utils by inject()

    /**
     * Classes added with the plus and minus buttons on this screen. They start at zero and the
     * minus handlers never take them below zero.
     */
    var attendCount = 0
    var missCount = 0
    /**
     * Replaced in onCreate by the "total" and "present" extras, which default to 0 when absent.
     */
    var totalCount = 10
    var attended = 5
    var batchid = ""
    var batchName = ""
    var tempAttendCount = 0
    var tempMissCount = 0
    var tempAttended = 0
    /**
     * Running numerator and denominator of the shown percentage. After setup they always equal
     * attended + attendCount and totalCount + attendCount + missCount, because every button
     * changes them in step with those counters.
     */
    var tempNewAttended = 0
    var tempTotalCnt = 0
    var tempMiss = 0

    private lateinit var attendanceAdapter: AttendanceAdapter

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)

        // The profile screens start this without extras: the batch then is the current one.
        batchid = intent.getStringExtra("batchid") ?: Prefs.getString("current_batch_id", "")
        attended = intent.getIntExtra("present", 0)
        totalCount = intent.getIntExtra("total", 0)
        batchName = intent.getStringExtra("batch") ?: Prefs.getString("current_batch", "")

        //listener on click of back button
        val toolbarHeading = findViewById<TextView>(TalneniaR.id.tvToolbarHeading)
        toolbarHeading.text = batchName
        findViewById<LinearLayout>(TalneniaR.id.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // Seeds the running totals so the counter buttons start from the intent's figures.
        tempNewAttended = attended
        tempTotalCnt = totalCount

        // fDiv returns a Double, so 5 present out of 10 gives 0.5 and then 50.0 rather than
        // integer 0. With total 0 and present 0 the result is NaN: the label reads NaN%, no colour
        // branch matches, and the bar gets 0.
        val attPercent = fDiv(tempNewAttended, tempTotalCnt) * 100

        val bName = findViewById<TextView>(TalneniaR.id.tvBatchNm)
        bName.text = batchName

        // Longer strings are cut to four characters, which truncates rather than rounds:
        // 66.66666666666667 becomes 66.6%. Shorter ones, such as 0.0, are shown whole.
        if (attPercent.toString().length > 3) {
            findViewById<TextView>(TalneniaR.id.attPercent).text =
                attPercent.toString().take(4) + "%"
        } else {
            findViewById<TextView>(TalneniaR.id.attPercent).text = "$attPercent%"
        }

        // The three bands are exclusive. For 80 and above this branch applies, and the following
        // if/else-if then matches neither 75 to 80 nor below 75, so exactly one colour set applies
        // to any number.
        if (attPercent >= 80) {
            findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(Color.parseColor("#44f0a0"))
            findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                Color.parseColor("#d6d6d6"),
                Color.parseColor("#44f0a0")
            )
        }
        if (attPercent >= 75 && attPercent < 80) {
            findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(Color.parseColor("#ffda2d"))
            findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                Color.parseColor("#d6d6d6"),
                Color.parseColor("#ffda2d")
            )
        } else if (attPercent < 75) {
            findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(Color.parseColor("#ff7e62"))
            findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                Color.parseColor("#d6d6d6"),
                Color.parseColor("#ff7e62")
            )
        }

        // toInt drops the fraction, so 66.6 percent draws as 66 on the bar.
        findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).progress =
            attPercent.toInt()

        // Attending one more class raises both attended and total: from 5 of 10, a tap gives 6 of
        // 11, shown as 54.5%. The text, bar and colour logic repeats the initial setup.
        findViewById<TextView>(TalneniaR.id.attendInc).setOnClickListener(View.OnClickListener {
            findViewById<TextView>(TalneniaR.id.attend).text =
                "ATTEND ${++attendCount}"
            // Prefix increments update the fields before fDiv reads them, so the new values are
            // both stored and used.
            val attPercent = fDiv(++tempNewAttended, ++tempTotalCnt) * 100
            if (attPercent.toString().length > 3) {
                findViewById<TextView>(TalneniaR.id.attPercent).text =
                    attPercent.toString().take(4) + "%"
            } else {
                findViewById<TextView>(TalneniaR.id.attPercent).text = "$attPercent%"
            }
            findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).progress =
                attPercent.toInt()
            if (attPercent >= 80) {
                findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(Color.parseColor("#44f0a0"))
                findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                    Color.parseColor("#d6d6d6"),
                    Color.parseColor("#44f0a0")
                )
            }
            if (attPercent >= 75 && attPercent < 80) {
                findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(Color.parseColor("#ffda2d"))
                findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                    Color.parseColor("#d6d6d6"),
                    Color.parseColor("#ffda2d")
                )
            } else if (attPercent < 75) {
                findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(Color.parseColor("#ff7e62"))
                findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                    Color.parseColor("#d6d6d6"),
                    Color.parseColor("#ff7e62")
                )
            }
        })

        findViewById<TextView>(TalneniaR.id.attendDec).setOnClickListener(View.OnClickListener {
            // Only undoes an earlier tap on this screen. With attendCount at 0 nothing changes, so
            // the running totals never fall below the intent's starting figures.
            if (attendCount > 0) {
                findViewById<TextView>(TalneniaR.id.attend).text =
                    "ATTEND ${--attendCount}"

                // Reverses exactly what the attend-plus handler did, lowering both numerator and
                // denominator by one.
                val attPercent = fDiv(--tempNewAttended, --tempTotalCnt) * 100
                if (attPercent.toString().length > 3) {
                    findViewById<TextView>(TalneniaR.id.attPercent).text =
                        attPercent.toString().take(4) + "%"
                } else {
                    findViewById<TextView>(TalneniaR.id.attPercent).text = "$attPercent%"
                }
                findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).progress =
                    attPercent.toInt()
                if (attPercent >= 80) {
                    findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(
                        Color.parseColor(
                            "#44f0a0"
                        )
                    )
                    findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                        Color.parseColor("#d6d6d6"),
                        Color.parseColor("#44f0a0")
                    )
                }
                if (attPercent >= 75 && attPercent < 80) {
                    findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(
                        Color.parseColor(
                            "#ffda2d"
                        )
                    )
                    findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                        Color.parseColor("#d6d6d6"),
                        Color.parseColor("#ffda2d")
                    )
                } else if (attPercent < 75) {
                    findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(
                        Color.parseColor(
                            "#ff7e62"
                        )
                    )
                    findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                        Color.parseColor("#d6d6d6"),
                        Color.parseColor("#ff7e62")
                    )
                }
            }
        })

        // A missed class adds only to the total: from 5 of 10, a tap gives 5 of 11, shown as
        // 45.4%.
        findViewById<TextView>(TalneniaR.id.missInc).setOnClickListener(View.OnClickListener {
            findViewById<TextView>(TalneniaR.id.miss).text =
                "MISS ${++missCount}"

            val attPercent = fDiv(tempNewAttended, ++tempTotalCnt) * 100
            if (attPercent.toString().length > 3) {
                findViewById<TextView>(TalneniaR.id.attPercent).text =
                    attPercent.toString().take(4) + "%"
            } else {
                findViewById<TextView>(TalneniaR.id.attPercent).text = "$attPercent%"
            }
            findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).progress =
                attPercent.toInt()
            if (attPercent >= 80) {
                findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(Color.parseColor("#44f0a0"))
                findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                    Color.parseColor("#d6d6d6"),
                    Color.parseColor("#44f0a0")
                )
            }
            if (attPercent >= 75 && attPercent < 80) {
                findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(Color.parseColor("#ffda2d"))
                findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                    Color.parseColor("#d6d6d6"),
                    Color.parseColor("#ffda2d")
                )
            } else if (attPercent < 75) {
                findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(Color.parseColor("#ff7e62"))
                findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                    Color.parseColor("#d6d6d6"),
                    Color.parseColor("#ff7e62")
                )
            }
        })

        findViewById<TextView>(TalneniaR.id.missDec).setOnClickListener(View.OnClickListener {
            // Guarded like the attend-minus handler: the denominator is only lowered while there
            // are miss taps left to undo.
            if (missCount > 0) {
                findViewById<TextView>(TalneniaR.id.miss).text =
                    "MISS ${--missCount}"

                val attPercent = fDiv(tempNewAttended, --tempTotalCnt) * 100
                if (attPercent.toString().length > 3) {
                    findViewById<TextView>(TalneniaR.id.attPercent).text =
                        attPercent.toString().take(4) + "%"
                } else {
                    findViewById<TextView>(TalneniaR.id.attPercent).text = "$attPercent%"
                }
                findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).progress =
                    attPercent.toInt()
                if (attPercent >= 80) {
                    findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(
                        Color.parseColor(
                            "#44f0a0"
                        )
                    )
                    findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                        Color.parseColor("#d6d6d6"),
                        Color.parseColor("#44f0a0")
                    )
                }
                if (attPercent >= 75 && attPercent < 80) {
                    findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(
                        Color.parseColor(
                            "#ffda2d"
                        )
                    )
                    findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                        Color.parseColor("#d6d6d6"),
                        Color.parseColor("#ffda2d")
                    )
                } else if (attPercent < 75) {
                    findViewById<TextView>(TalneniaR.id.attPercent).setTextColor(
                        Color.parseColor(
                            "#ff7e62"
                        )
                    )
                    findViewById<RoundedHorizontalProgressBar>(TalneniaR.id.progress_bar_1).setProgressColors(
                        Color.parseColor("#d6d6d6"),
                        Color.parseColor("#ff7e62")
                    )
                }
            }
        })


        //listners for date picker
        val startDate =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                // The picker's month is zero-based, the same scale Calendar.MONTH uses, so it is
                // stored unchanged.
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // The field text set here is what the fetch button later reads and sends.
                updateStartDate(findViewById(TalneniaR.id.start_date_text))
            }

        val endDate =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateEndDate(findViewById(TalneniaR.id.end_date_text))
            }

        findViewById<RegularTextView>(TalneniaR.id.start_date_text).setOnClickListener {
            DatePickerDialog(
                this, startDate, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // Because both pickers share myCalendar, the end picker's minimum is the last date set by
        // either picker, or the calendar's creation time if none has been picked yet.
        findViewById<RegularTextView>(TalneniaR.id.end_date_text).setOnClickListener {
            val datePicker = DatePickerDialog(
                this, endDate, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            )
            datePicker.datePicker.minDate = myCalendar.timeInMillis //disable past date selection for end date picker
            datePicker.show()
        }

        //OnClick listener for button
        findViewById<RelativeLayout>(TalneniaR.id.getAttendance).setOnClickListener {

            // Both dates are read back from the text fields, so once picked they are in the
            // yyyy-MM-dd form written by the update methods.
            val startDate = findViewById<RegularTextView>(TalneniaR.id.start_date_text).text.toString()
            val endDate = findViewById<RegularTextView>(TalneniaR.id.end_date_text).text.toString()
            val batchId = Prefs.getString("current_batch_id", "")

            // Both fields must be non-blank before the request is made. The spinner shown here is
            // hidden by the attendance observer below.
            if (startDate.isNotBlank() && endDate.isNotBlank())  {
                profileViewModel.getStudentAttendance(startDate, endDate, batchId)
                findViewById<ProgressBar>(TalneniaR.id.progressBar).visibility = View.VISIBLE
            } else   {
                val layout = findViewById<RelativeLayout>(TalneniaR.id.attendance_layout)
                utils.showSnack("Please select both start and end date", layout)
            }

        }

        // Null values are ignored, leaving the spinner as it is. Only the first element of a
        // non-empty list is used, cast to UserAttendance. Its attendance list feeds a fresh
        // adapter whose item click does nothing.
        profileViewModel.attendanceDataUser().observe(this, {
            if (it != null) {
                if (it.isNotEmpty()) {
                    findViewById<ProgressBar>(TalneniaR.id.progressBar).visibility = View.GONE
                    val attendance = (it[0] as UserAttendance).attendance
                    attendanceAdapter = AttendanceAdapter(attendance, applicationContext) { _: Attendance -> }
                    // Each result replaces the layout manager and adapter rather than updating the
                    // old ones.
                    findViewById<RecyclerView>(TalneniaR.id.my_attendance_recycler).layoutManager = LinearLayoutManager(this)
                    findViewById<RecyclerView>(TalneniaR.id.my_attendance_recycler).adapter = attendanceAdapter
                    findViewById<ProgressBar>(TalneniaR.id.progressBar).visibility = View.GONE
                }   else    {
                    findViewById<ProgressBar>(TalneniaR.id.progressBar).visibility = View.GONE
                    val layout = findViewById<RelativeLayout>(TalneniaR.id.attendance_layout)
                    utils.showSnack("No attendance record", layout)
                }
            }
        })

        // Only non-null errors are passed on to be shown.
        profileViewModel.profileError().observe(this, {
            it?.let { error ->
                utils.showMessage(error)
            }
        })

    }

    /**
     * Formats the shared calendar as year, month and day with zero padding. Locale.US keeps the
     * digits and separators the same whatever the device language.
     */
    private fun updateEndDate(textView: RegularTextView) {
        val dateFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(dateFormat, Locale.US)
        textView.text = sdf.format(myCalendar.time)

    }

    /**
     * Uses the same formatting as updateEndDate. It reads myCalendar, so it must run after the
     * listener has stored the picked date.
     */
    private fun updateStartDate(textView: RegularTextView) {
        val dateFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(dateFormat, Locale.US)
        textView.text = sdf.format(myCalendar.time)

    }

    /**
     * The LiveData observers above are tied to this activity's lifecycle and are removed on
     * destroy. Only the view model needs an explicit disposeElements call.
     */
    override fun onDestroy() {
        super.onDestroy()
        profileViewModel.disposeElements()
    }

    @Suppress("SameParameterValue")
    private fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()

    }

    /**
     * Converts both operands before dividing so the fraction is kept. A zero denominator gives NaN
     * or Infinity rather than throwing, as Double division does.
     */
    private fun fDiv(numerator: Int, denominator: Int): Double {
        return (numerator.toDouble()) / (denominator.toDouble())
    }

}
