/*
 * Lets an admin create one fee installment for a student in a batch and submit it through
 * AdminFeesViewModel. The batch and student ids come from the launching intent. The form supplies
 * the amount, description, collection date, a day offset and a month count. A switch adds a
 * percentage charge to the typed amount and recomputes it on every edit, and submit then reads the
 * amount back from that displayed total. When the view model's success LiveData emits, a toast is
 * shown and the screen closes.
 */
package com.talnenia.connect.admin.views.fees.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.connect.talnenia.R as TalneniaR
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.utils.TimeUtility
import com.pixplicity.easyprefs.library.Prefs
import org.koin.android.ext.android.inject
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CreateInstallmentActivity : AppCompatActivity() {


    private var feesNoOfTimes: String? = null
    private var feesRecurType: String? = null
    private var feesFreq: String? = null
    /**
     * Mirrors the recurring switch; it is set only through enableRecurringFees and is sent as the
     * recurring flag on submit.
     */
    private var isRecurringEnabled = false
    private var eventTypeList: ArrayList<String> = ArrayList()
    private val routeManager: RouteManager by inject()
    private val adminFeesViewModel: AdminFeesViewModel by inject()
    /**
     * Both date listeners share this calendar, so each pick overwrites the same fields and the
     * start dialog reopens on the last chosen date; it starts at the current date and time.
     */
    private val myCalendar = Calendar.getInstance()
    /**
     * Stays empty until a start date is picked, which the Add button checks. It is stored as
     * yyyy-MM-dd, the pattern passed with it on submit, while the label shows dd-MM-yyyy.
     */
    var startDate = ""
    var endDate = ""
    var studentId: String = ""
    var batchId: String = ""
    /**
     * Both default to 1, the first entry of their spinners, so they hold a usable value before any
     * selection.
     */
    var days: Int = 1
    var month: Int = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_installment)

        findViewById<TextView>(TalneniaR.id.tvAdminToolbarHeading).text = "Create Installment"
        findViewById<LinearLayout>(TalneniaR.id.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        // A missing extra leaves the id as the empty string.
        intent.getStringExtra("batchID")?.let {
            batchId = it
        }
        intent.getStringExtra("student_id")?.let {
            studentId = it
        }
        setUpDaysSpinner()
        setupMonthsSpinner()

        // Observed with this activity as lifecycle owner, so it only fires while the screen is
        // active; any emitted value counts as success and closes the screen.
        adminFeesViewModel.storeStudentFeesSuccess()
            .observe(this, Observer {
                Toast.makeText(this, "Installment Created", Toast.LENGTH_SHORT).show()
                super.onBackPressed()
            })

        // Each toggle records the recurring state and shows or hides the recurrence options;
        // turning it off keeps the chosen month count.
        findViewById<SwitchCompat>(TalneniaR.id.swRecurring).setOnCheckedChangeListener { buttonView, isChecked ->
            enableRecurringFees(findViewById<SwitchCompat>(TalneniaR.id.swRecurring).isChecked)
            if (isChecked)
                findViewById<LinearLayout>(TalneniaR.id.llRecurring).visibility = View.VISIBLE
            else
                findViewById<LinearLayout>(TalneniaR.id.llRecurring).visibility = View.GONE

        }
        findViewById<SwitchCompat>(TalneniaR.id.swChargeFromStudent).setOnCheckedChangeListener { buttonView, isChecked ->
            enableInternetChargeAndCalculate(isChecked)

        }

        // Recalculate the charged amount whenever the base amount changes
        findViewById<EditText>(TalneniaR.id.etAdmount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                enableInternetChargeAndCalculate(
                    findViewById<SwitchCompat>(TalneniaR.id.swChargeFromStudent).isChecked
                )
            }
        })

        // The checks run in order and stop at the first failure: blank amount, then blank
        // description, then no start date; nothing is sent unless all pass.
        findViewById<TextView>(TalneniaR.id.tvAdd).setOnClickListener {
            if (findViewById<EditText>(TalneniaR.id.etAdmount).text.isBlank()) {
                findViewById<EditText>(TalneniaR.id.etAdmount).error = "Mandatory"
            } else if (findViewById<EditText>(TalneniaR.id.etDesc).text.isBlank()) {
                findViewById<EditText>(TalneniaR.id.etDesc).error = "Mandatory"

            } else if (startDate.isBlank()) {
                Toast.makeText(this, "Enter valid collection and reminder date ", Toast.LENGTH_SHORT)
                    .show()
            } else {
                // With the charge switch on, the amount comes from the total label rather than the
                // input. For example, a typed 100 at the default 2.95 rate submits 102.95;
                // otherwise the typed value is rounded and sent.
                var amount =
                    if (findViewById<SwitchCompat>(TalneniaR.id.swChargeFromStudent).isChecked == true) {
                        roundOffDecimal(findViewById<TextView>(TalneniaR.id.tvInternetChargesAmount).text.toString().toDouble())!!
                    } else {
                        roundOffDecimal(findViewById<EditText>(TalneniaR.id.etAdmount).text.toString().toDouble())!!
                    }
                // The second date is derived from startDate and the days spinner, using the same
                // yyyy-MM-dd pattern startDate is stored in; the interval is fixed at "1" and
                // "months", with the months spinner value last.
                adminFeesViewModel.storeStudentFees(
                    amount,
                    "Cash",
                    findViewById<EditText>(TalneniaR.id.etDesc).text.toString(),
                    startDate,
                    TimeUtility.getDateFewDaysAgo(startDate, "yyyy-MM-dd", days),
                    batchId,
                    studentId,
                    findViewById<SwitchCompat>(TalneniaR.id.swChargeFromStudent).isChecked,
                    isRecurringEnabled,
                    "1",
                    "months",
                    month.toString()
                )
            }
        }

        // Sets the calendar to the picked day, shows it as dd-MM-yyyy and stores it as yyyy-MM-dd;
        // the time of day in myCalendar is left unchanged.
        val startDateListener =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateStartDate(findViewById<RegularTextView>(TalneniaR.id.tvStartDate))
                startDate = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(myCalendar.time)
            }

        // Writes the picked day into the same shared calendar and stores a UTC timestamp string in
        // endDate.
        val endDateListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                endDate = convertDate()
            }
        findViewById<RegularTextView>(TalneniaR.id.tvStartDate).setOnClickListener {
            DatePickerDialog(
                this,
                startDateListener,
                myCalendar[Calendar.YEAR],
                myCalendar[Calendar.MONTH],
                myCalendar[Calendar.DAY_OF_MONTH]
            )
                .show()
        }

    }

    private fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        df.roundingMode = RoundingMode.CEILING
        return (df.format(number)).toDouble()
    }


    /**
     * An empty or unparsable input counts as 0.0, so the label shows 0.0 instead of failing
     * mid-edit. When the switch is off the label is only hidden and keeps its old text.
     */
    private fun enableInternetChargeAndCalculate(isChecked: Boolean) {
        var amount =
            if (findViewById<EditText>(TalneniaR.id.etAdmount).text.toString().isEmpty()) 0.0
            else findViewById<EditText>(TalneniaR.id.etAdmount).text.toString().toDoubleOrNull() ?: 0.0
        if (isChecked) {
            findViewById<LinearLayout>(TalneniaR.id.llInternetChargesCreateInstallment).visibility = View.VISIBLE
            findViewById<TextView>(TalneniaR.id.tvInternetChargesAmount).text =
                roundOffDecimal(getGSTAmount(amount)).toString()

        } else {
            findViewById<LinearLayout>(TalneniaR.id.llInternetChargesCreateInstallment).visibility = View.GONE
        }
    }

    /**
     * Adds the percentage stored in Prefs under "charges", or 2.95 when unset: 200 becomes 200 +
     * 2.95 * 200 / 100 = 205.9.
     */
    private fun getGSTAmount(amount: Double): Double {
        return amount + Prefs.getDouble("charges", 2.95) * amount / 100

    }

    /**
     * Runs on every toggle of the recurring switch and calls setupEventTypeSpinner each time
     * recurrence is turned on.
     */
    fun enableRecurringFees(isEnable: Boolean) {

        if (isEnable) {

            setupEventTypeSpinner()
            isRecurringEnabled = true
        } else {

            isRecurringEnabled = false
        }
    }

    fun showToast(message: String) {
        Toast.makeText(
            this, message,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun updateEndDate(tvEndDate: RegularTextView) {
        tvEndDate.text = SimpleDateFormat("dd-MM-yyyy", Locale.US).format(myCalendar.time)
    }

    private fun updateStartDate(tvStartDate: RegularTextView) {
        tvStartDate.text = SimpleDateFormat("dd-MM-yyyy", Locale.US).format(myCalendar.time)
    }

    /**
     * Formats in UTC with a literal trailing Z, so the text reflects the calendar's instant in
     * UTC.
     */
    private fun convertDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return (sdf.format(myCalendar.time))
    }

    /**
     * Fills the spinner with labels "1" to "31"; a selected position maps to its label by adding
     * one, so position 4 gives days = 5.
     */
    fun setUpDaysSpinner() {
        var countDay: ArrayList<String> = ArrayList()
        for (i in 1..31) {
            countDay.add(i.toString())
        }


        val adapter = ArrayAdapter(this, R.layout.admin_spinner_item, countDay)
        adapter.setDropDownViewResource(R.layout.admin_spinner_dropdown_item)

        findViewById<Spinner>(TalneniaR.id.spCreateInstallmentDays).adapter = adapter
        findViewById<Spinner>(TalneniaR.id.spCreateInstallmentDays).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?,
                position: Int, id: Long
            ) {
                days = position + 1


            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }


        }
    }

    /**
     * Uses the same mapping with labels "1" to "12", so position 11 gives month = 12.
     */
    fun setupMonthsSpinner() {
        var countMonth: ArrayList<String> = ArrayList()
        for (i in 1..12) {
            countMonth.add(i.toString())
        }


        val adapter = ArrayAdapter(this, R.layout.admin_spinner_item, countMonth)
        adapter.setDropDownViewResource(R.layout.admin_spinner_dropdown_item)
        findViewById<Spinner>(TalneniaR.id.spMonths).adapter = adapter
        findViewById<Spinner>(TalneniaR.id.spMonths).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?,
                position: Int, id: Long
            ) {
                month = position + 1


            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }


        }
    }

    fun setupEventTypeSpinner() {
    }


}
