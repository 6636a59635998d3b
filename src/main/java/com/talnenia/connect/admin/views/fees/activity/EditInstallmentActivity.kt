/*
 * Lets an admin edit one fee installment passed in the launching intent: its amount, description,
 * payment mode, paid status, and collection and reminder dates. The received installment fills the
 * form. The two date labels open pickers that write into one shared calendar, and each pick
 * updates both the label and a UTC timestamp string kept in startDate or endDate. Pressing edit
 * validates the form and hands the values to the injected view model. When the view model's
 * success LiveData emits, a toast shows the returned message and the screen closes.
 */
package com.talnenia.connect.admin.views.fees.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.fees.RespIndividualFees
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.utils.TimeUtility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.koin.android.ext.android.inject

class EditInstallmentActivity : AppCompatActivity() {
    var accountTypeAdapter: ArrayAdapter<String>? = null
    var status = false
    /**
     * Replaced in onCreate by the installment read from the intent; its id names the record to
     * update.
     */
    var item = RespIndividualFees()

    private val routeManager: RouteManager by inject()
    private val adminFeesViewModel: AdminFeesViewModel by inject()

    /**
     * Both date pickers share this calendar, so each picker opens at the day last picked in either
     * one, or at today before any pick. Its time of day stays the one it had when created, because
     * the listeners set only year, month and day.
     */
    private val myCalendar: Calendar = Calendar.getInstance()
    /**
     * These hold the received date strings until a picker replaces them, so dates left unchanged
     * are sent back as received.
     */
    var startDate = ""
    var endDate = ""

    var studentId = "5f5898ca33dbceff2501ba24"
    var batchId = "5f3da809123fc477396ecfee"
    var accountType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_installment)

        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Edit Installment"
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener { super.onBackPressed() }

        // The caller must put a RespIndividualFees under "feesdetails". If the extra is missing,
        // or its status, dates or id are null, this screen ends with an exception.
        item = intent.extras!!.getSerializable("feesdetails") as RespIndividualFees
        findViewById<EditText>(ViewIds.etAmount).setText(item.amount.toString())
        findViewById<EditText>(ViewIds.etDesc).setText(item.description)
        findViewById<RegularTextView>(ViewIds.tvBatchStartDate).text =
            TimeUtility.getLocalFromUTC(item.paymentDate!!)
        findViewById<RegularTextView>(ViewIds.tvBatchEndDate).text =
            TimeUtility.getLocalFromUTC(item.reminderDate!!)

        status = item.status!!
        startDate = item.paymentDate!!
        endDate = item.reminderDate!!
        val accountTypeEntries = arrayListOf<String>()
        accountTypeEntries.add("CASH")
        accountTypeEntries.add("UPI")
        accountTypeEntries.add("ONLINE PAYMENT")
        accountTypeEntries.add("CARD")
        accountTypeAdapter =
            ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accountTypeEntries)
        accountTypeAdapter?.let {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        findViewById<Spinner>(ViewIds.spAccountType).adapter = accountTypeAdapter

        findViewById<Spinner>(ViewIds.spAccountType).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?, position: Int, id: Long
                ) {
                    // The entry's label itself becomes the value sent; for example, position 2
                    // gives "ONLINE PAYMENT".
                    accountType = accountTypeEntries[position]
                    (parent?.getChildAt(0) as? TextView)?.textSize = 12f
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // called when nothing selected
                }
            }

        // Preselects the radio button that matches the received status; the edit handler later
        // reads the group back.
        if (item.status!!) {
            findViewById<RadioButton>(ViewIds.rbPaid).isChecked = true
        } else {
            findViewById<RadioButton>(ViewIds.rbUnpaid).isChecked = true
        }

        // Each emission shows the returned message and closes the screen, so one successful update
        // ends editing.
        adminFeesViewModel.feesUpdateSuccessful().observe(
            this,
            {
                Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                super.onBackPressed()
            }
        )

        // The checks run in order and stop at the first failure: blank amount, then blank
        // description, then a missing date.
        findViewById<TextView>(ViewIds.tvEdit).setOnClickListener {
            if (findViewById<EditText>(ViewIds.etAmount).text.isBlank()) {
                findViewById<EditText>(ViewIds.etAmount).error = "Mandatory"
            } else if (findViewById<EditText>(ViewIds.etDesc).text.isBlank()) {
                findViewById<EditText>(ViewIds.etDesc).error = "Mandatory"
            } else if (startDate.isBlank() || endDate.isBlank()) {
                Toast.makeText(
                    this,
                    "Enter valid collection and reminder date ",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // True only when the checked button's label is exactly "Paid"; any other label
                // counts as unpaid.
                status = findViewById<RadioButton>(
                    findViewById<RadioGroup>(ViewIds.rdGrp).checkedRadioButtonId
                ).text == "Paid"

                adminFeesViewModel.updateStudentFees(
                    findViewById<EditText>(ViewIds.etAmount).text.toString().toDouble(),
                    findViewById<EditText>(ViewIds.etDesc).text.toString(),
                    accountType,
                    startDate,
                    endDate,
                    item.id!!,
                    status
                )
            }
        }

        // The month arrives zero-based, as Calendar.MONTH expects, so it is stored unchanged. The
        // label then shows a dd-MM-yyyy day, while startDate gets the full UTC string.
        val adminstartdate =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                myCalendar[Calendar.YEAR] = year
                myCalendar[Calendar.MONTH] = monthOfYear
                myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateStartDate(findViewById(ViewIds.tvBatchStartDate))
                startDate = convertDate()
            }

        val adminenddate =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                myCalendar[Calendar.YEAR] = year
                myCalendar[Calendar.MONTH] = monthOfYear
                myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateEndDate(findViewById(ViewIds.tvBatchEndDate))
                endDate = convertDate()
            }
        // The picker starts from the shared calendar, not from the date currently shown on the
        // label.
        findViewById<RegularTextView>(ViewIds.tvBatchStartDate).setOnClickListener {
            DatePickerDialog(
                this, adminstartdate, myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        findViewById<RegularTextView>(ViewIds.tvBatchEndDate).setOnClickListener {
            DatePickerDialog(
                this, adminenddate, myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).run {
                // The reminder date can be no later than the payment date, the one received or
                // the one last picked.
                this.datePicker.maxDate = TimeUtility.convertTimeToMillisec(startDate)
                show()
            }
        }
    }

    private fun updateEndDate(textView: RegularTextView) {
        // Locale.US keeps the digits and separators fixed whatever the device language.
        val myFormat = "dd-MM-yyyy" // mention the format you need
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        textView.text = sdf.format(myCalendar.time)
    }

    /**
     * Same output as updateEndDate: only the calendar day is shown, never the time.
     */
    private fun updateStartDate(textView: RegularTextView) {
        val myFormat = "dd-MM-yyyy" // mention the format you need
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        textView.text = sdf.format(myCalendar.time)
    }

    /**
     * Formats the shared calendar as a UTC timestamp. The literal 'Z' holds only because the zone
     * is forced to UTC below. With a device at UTC+5:30 and the calendar at 03:00 local time, the
     * result carries 21:30 of the previous day.
     */
    private fun convertDate(): String {
        val formatter =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(myCalendar.time)
    }
}
