/*
 * Collects a fee installment for one batch and sends it to AdminFeesViewModel. onCreate wires the
 * form, and onResume asks the view model to check the bank account. Tapping the add button first
 * requests account approval. Only when that approval succeeds does the success observer validate
 * the form and call storeBatchFee. The amount, date and spinner fields are kept on the activity
 * and filled in by view listeners before that submit path reads them.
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
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.fees.fragment.PaymentInfoBottomSheet
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.utils.TimeUtility
import org.koin.android.ext.android.inject
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CreateBatchInstallmentActivity : AppCompatActivity() {
    private val routeManager: RouteManager by inject()
    private val adminFeesViewModel: AdminFeesViewModel by inject()
    /**
     * Set once the payment-info bottom sheet is shown. Every onResume rechecks the bank account,
     * so without this flag each failed check would stack another sheet.
     */
    var isShowing: Boolean = false
    /**
     * Taken from the "batchID" intent extra. It stays empty if the extra is missing and is passed
     * unchanged to storeBatchFee.
     */
    var batchId: String = ""

    /**
     * Shared by both date listeners and by the date formatting helpers. Each date picker also
     * opens on whatever date this calendar last held.
     */
    private val myCalendar = Calendar.getInstance()
    /**
     * Holds the picked start date as yyyy-MM-dd. It is both sent as-is and used as the base for
     * the second date sent to storeBatchFee.
     */
    var startDate: String = ""
    var endDate: String = ""

    /**
     * Spinner values that are 1-based: days runs 1 to 31 and month runs 1 to 12. Both default to 1
     * until a selection is made.
     */
    var days = 1
    var month = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch_installment)

        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).setText("Create Batch Installment")

        val backButton = findViewById<LinearLayout>(ViewIds.btAdminToolbarBack)
        backButton.setOnClickListener {
            super.onBackPressed()
        }

        intent.getStringExtra("batchID")?.let { batchId = it }

        setupMonthsSpinner()
        setUpDaysSpinner()

        // A successful store shows the server message and leaves the screen.
        adminFeesViewModel.storeBatchFeeSuccess().observe(this, {

            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            super.onBackPressed()
        })

        // The sheet is made non-cancelable, so its click callback is the only way out, and that
        // callback finishes the whole application.
        adminFeesViewModel.bankAccountValidityError().observe(this, {

            if (!isShowing) {
                val fragment = PaymentInfoBottomSheet(object : EventListeners {
                    override fun click(pos: Int) {
                        routeManager.finishApplication()
                    }
                })
                fragment.show(supportFragmentManager, "Payment fragment")
                fragment.isCancelable = false
                isShowing = true
            }
        })

        // The recurring switch only toggles the visibility of the recurring options. At submit
        // time the switch state is read directly.
        findViewById<SwitchCompat>(ViewIds.swRecurringBatch).apply {
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    this@CreateBatchInstallmentActivity.findViewById<LinearLayout>(ViewIds.llRecurringBatch).visibility =
                        View.VISIBLE

                } else {
                    this@CreateBatchInstallmentActivity.findViewById<LinearLayout>(ViewIds.llRecurringBatch).visibility =
                        View.GONE

                }

            }
        }

        findViewById<SwitchCompat>(ViewIds.swChargeFromStudentInBatch).apply {
            setOnCheckedChangeListener { _, isChecked ->
                enableInternetChargeAndCalculate(isChecked)
            }
        }
        // Keeps the charge section in step with the typed amount. A non-blank amount shows the
        // charge switch and recomputes the charged total. Clearing the amount hides both rows and
        // blanks the computed total, so a stale figure never stays on screen.
        findViewById<EditText>(ViewIds.etBatchAmount).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    if (s.toString().isNotBlank()) {
                        this@CreateBatchInstallmentActivity.findViewById<LinearLayout>(ViewIds.llRazorPaySwitch).visibility =
                            View.VISIBLE
                        enableInternetChargeAndCalculate(this@CreateBatchInstallmentActivity.findViewById<SwitchCompat>(ViewIds.swChargeFromStudentInBatch).isChecked)
                    } else {

                        this@CreateBatchInstallmentActivity.findViewById<LinearLayout>(ViewIds.llRazorPaySwitch).visibility =
                            View.GONE
                        this@CreateBatchInstallmentActivity.findViewById<LinearLayout>(ViewIds.llInternetChargesFromBatch).visibility =
                            View.GONE
                        this@CreateBatchInstallmentActivity.findViewById<TextView>(ViewIds.tvInternetChargesAmountFromBatch).text =
                            ""
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            })

        }
        // Runs the submit only after approval succeeds. It checks, in order, the amount, the
        // description and the start-date label. The first empty field gets the error and nothing
        // is stored.
        adminFeesViewModel.accountApprovalSuccess().observe(this, {

            if (findViewById<EditText>(ViewIds.etBatchAmount).text.isNotBlank()) {
                if (findViewById<EditText>(ViewIds.etDesc).text.isNotBlank()) {
                    if (findViewById<RegularTextView>(ViewIds.tvBatchStartDate).text.isNotBlank()) {
                        // With the student-charge switch on, the amount sent is the computed total
                        // with charges, read back from its TextView. Otherwise it is the raw typed
                        // amount. Either way it is rounded up to two decimals.
                        val amount =
                            if (findViewById<SwitchCompat>(ViewIds.swChargeFromStudentInBatch).isChecked) {
                                roundOffDecimal(
                                    findViewById<TextView>(ViewIds.tvInternetChargesAmountFromBatch).text.toString()
                                        .toDouble()
                                )
                            } else {
                                roundOffDecimal(
                                    findViewById<EditText>(ViewIds.etBatchAmount).text.toString()
                                        .toDouble()
                                )
                            }

                        val isCustomerCharges =
                            findViewById<SwitchCompat>(ViewIds.swChargeFromStudentInBatch).isChecked

                        val isRecurring = findViewById<SwitchCompat>(ViewIds.swRecurringBatch).isChecked
                        // The collection date is startDate. The second date comes from
                        // TimeUtility.getDateFewDaysAgo using startDate and the days spinner
                        // value. The mode is fixed to "cash", the interval to "1" "months", and
                        // the count comes from the month spinner.
                        adminFeesViewModel.storeBatchFee(
                            amount!!,
                            findViewById<EditText>(ViewIds.etDesc).text.toString(),
                            "cash",
                            startDate,
                            TimeUtility.getDateFewDaysAgo(startDate, "yyyy-MM-dd", days),
                            batchId,
                            isCustomerCharges,
                            isRecurring,
                            "1",
                            "months",
                            "$month"
                        )
                    } else {
                        Toast.makeText(
                            this,
                            "Enter valid collection and reminder date ",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    findViewById<EditText>(ViewIds.etDesc).error = "Mandatory"
                }
            } else {
                findViewById<EditText>(ViewIds.etBatchAmount).error = "Mandatory"
            }

        })
        adminFeesViewModel.accountApprovalError().observe(this, {
            Toast.makeText(this, "Account Approval Pending !!", Toast.LENGTH_SHORT).show()

        })
        // The add button does not submit directly. It starts the approval check whose success
        // observer performs the submit.
        findViewById<TextView>(ViewIds.tvAdd).setOnClickListener {
            adminFeesViewModel.accountApproval()
        }

        // Updates the visible dd-MM-yyyy label and the yyyy-MM-dd startDate from the same calendar
        // state. This keeps the non-blank label check at submit equivalent to startDate being set.
        val startDateOnDateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateStartDate(findViewById(ViewIds.tvBatchStartDate))
                val dateFormat = "yyyy-MM-dd"
                startDate =
                    SimpleDateFormat(
                        dateFormat, Locale.US
                    ).format(myCalendar.time)

            }

        // Stores the picked date in endDate in the UTC timestamp format from convertDate.
        val endDateOnDateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                endDate =
                    convertDate()
            }

        findViewById<RegularTextView>(ViewIds.tvBatchStartDate).setOnClickListener {
            DatePickerDialog(
                this@CreateBatchInstallmentActivity,
                startDateOnDateSetListener,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

    }

    private fun enableInternetChargeAndCalculate(isChecked: Boolean) {
        val totalAmount =
            findViewById<EditText>(ViewIds.etBatchAmount).text.toString().toDoubleOrNull()

        if (isChecked) {
            findViewById<LinearLayout>(ViewIds.llInternetChargesFromBatch).visibility =
                View.VISIBLE
            findViewById<TextView>(ViewIds.tvInternetChargesAmountFromBatch).text =
                totalAmount?.let { getGSTAmount(it) }?.toString() ?: ""
        } else {
            findViewById<LinearLayout>(ViewIds.llInternetChargesFromBatch).visibility =
                View.GONE
        }
    }

    /**
     * Adds the stored "charges" percentage, defaulting to 2.95, on top of the amount. For example,
     * 1000 gives 1000 + 2.95 × 1000 / 100 = 1029.5.
     */
    private fun getGSTAmount(amount: Double): Double {
        return amount + (Prefs.getDouble("charges", 2.95) * amount / 100)
    }

    /**
     * Shows the shared calendar as dd-MM-yyyy. Locale.US keeps the digits in ASCII.
     */
    private fun updateEndDate(text: RegularTextView) {
        val myFormat = "dd-MM-yyyy" // mention the format you need
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        text.text = sdf.format(myCalendar.getTime())

    }

    private fun updateStartDate(text: RegularTextView) {
        val myFormat = "dd-MM-yyyy" // mention the format you need
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        text.text = sdf.format(myCalendar.getTime())
    }


    /**
     * Formats the shared calendar in UTC with a literal Z suffix. Only the picked day, month and
     * year are set on the calendar, so the time part is whatever the calendar already held.
     */
    private fun convertDate(): String {
        val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        val sdf = SimpleDateFormat(DATE_FORMAT)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(myCalendar.time)
    }

    /**
     * Runs on every resume, so returning to the screen re-checks the bank account. The isShowing
     * flag keeps this from opening a second sheet.
     */
    override fun onResume() {
        super.onResume()
        adminFeesViewModel.bankAccountValidity()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Called when the activity is destroyed so the view model can release what it holds for
        // this screen.
        adminFeesViewModel.disposeElements()
    }

    /**
     * Fills the spinner with "1" to "31". The selected position plus one gives the day count, so
     * position 6 means days = 7.
     */
    fun setUpDaysSpinner() {
        val dayList = arrayListOf<String>()

        for (i in 1 until 32) {
            dayList.add(i.toString())
        }

        val daysAdapter = ArrayAdapter(this, R.layout.admin_spinner_item, dayList)
        daysAdapter.setDropDownViewResource(R.layout.admin_spinner_dropdown_item)

        findViewById<Spinner>(ViewIds.spCreateBatchInstallmentDays).adapter = daysAdapter

        findViewById<Spinner>(ViewIds.spCreateBatchInstallmentDays).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    days = position + 1

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    /**
     * Fills the spinner with "1" to "12". The selected position plus one gives the month count
     * sent as the recurrence count.
     */
    fun setupMonthsSpinner() {
        val monthList = arrayListOf<String>()

        for (i in 1 until 13) {
            monthList.add(i.toString())
        }

        val monthAdapter = ArrayAdapter(this, R.layout.admin_spinner_item, monthList)
        monthAdapter.setDropDownViewResource(R.layout.admin_spinner_dropdown_item)

        findViewById<Spinner>(ViewIds.spBatchMonths).adapter = monthAdapter

        findViewById<Spinner>(ViewIds.spBatchMonths).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    month = position + 1

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    private fun roundOffDecimal(number: Double): Double? {
        var df: DecimalFormat? = null
        df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        df.setRoundingMode(RoundingMode.CEILING)
        return df.format(number).toDouble()
    }


}
