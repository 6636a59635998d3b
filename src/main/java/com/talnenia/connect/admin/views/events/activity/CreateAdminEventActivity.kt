/*
 * Runs an admin screen for composing an event or announcement and sending it through
 * EventsViewModel. onCreate wires every view: BatchViewModel's organisation batches fill the
 * parallel lists batches and batchList, a multi-select dialog maps the chosen positions back to
 * batch ids in selectedBatchId, and two chained date-then-time pickers write UTC timestamps into
 * start and end. The start picker also stores its date in startCalendar, which becomes the end
 * picker's earliest allowed date. On submit, nested checks run in a fixed order and only the last
 * branch calls createEvents. A success reply closes the screen, and onDestroy tells the view model
 * to dispose its work.
 */
package com.talnenia.connect.admin.views.events.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.connect.talnenia.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.event.DescriptionLink
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.batch.adapter.BatchesTagAdapter
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.events.viewmodel.EventsViewModel
import com.talnenia.connect.customviews.RegularTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.koin.android.ext.android.inject

class CreateAdminEventActivity : AppCompatActivity() {
    /**
     * Adapter for the Announcement/Event type spinner, assigned in setUpTypeSpinner.
     */
    var eventAdapter: ArrayAdapter<String>? = null

    private val batchViewModel by inject<BatchViewModel>()
    private val eventViewModel by inject<EventsViewModel>()
    /**
     * batches and batchList are index-aligned: batchList[i] is the name of batches[i], which the
     * batch dialog relies on because its ids are positions.
     */
    var batches: ArrayList<BatchesItem> = ArrayList()
    var batchList: ArrayList<String> = ArrayList()
    private val TAG = "HomeWorkCreate"

    /**
     * Both lists are rebuilt together on each dialog submit. selectedBatchId is what createEvents
     * sends and what the submit check requires to be non-empty.
     */
    var selectedBatchId: ArrayList<String> = ArrayList()
    var selectedBatchName: ArrayList<String> = ArrayList()

    private lateinit var eventTypeList: ArrayList<String>

    /**
     * isRecurringEnabled follows the checkbox. eventRecurType comes from the recurrence spinner,
     * and eventFreq and eventNoOfTimes are read from their fields only inside
     * validateRecurringEventFields.
     */
    private var isRecurringEnabled = false
    private var eventRecurType = ""
    private var eventFreq = ""
    private var eventNoOfTimes = ""
    /**
     * Stays empty until the type spinner reports a selection.
     */
    var eventType = ""

    /**
     * Only year, month and day are overwritten by the start picker; the time of day stays the
     * moment this activity was created.
     */
    private val startCalendar: Calendar = Calendar.getInstance()
    /**
     * start and end hold yyyy-MM-dd'T'HH:mm:ss strings in UTC and stay blank until both the date
     * and the time dialog complete.
     */
    var start = ""
    var end = ""
    var b_id = ""
    var q_id = ""

    /**
     * Seed values for the start date picker; mth is zero-based like Calendar.MONTH.
     */
    var yr = 0
    var mth = 0
    var day = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.chirm.connect.R.layout.activity_create_admin_event)
        findViewById<TextView>(R.id.tvAdminToolbarHeading).text = "Create Event"
        findViewById<LinearLayout>(R.id.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        setUpTypeSpinner()

        batches = arrayListOf()
        batchList = arrayListOf()
        batchViewModel.fetchAllBatchesInOrg()
        // Fill the batch lists once the organisation's batches arrive
        batchViewModel.getOrgBatches().observe(this, {
            batchList.clear()
            batches.clear()
            // Replaces the list reference with the one from the response, so the clear above acts
            // on the previous list; batchList is then rebuilt in the same order.
            batches = it.batches as ArrayList<BatchesItem>
            for (i in batches.indices) {
                // Throws if any batch arrives with a null name.
                batchList.add(batches[i].name!!)
            }
        })

        // The checks run in this order: name, description, both dates, at least one batch, then
        // recurrence fields. The first failure shows its message, and nothing is sent unless all
        // pass.
        findViewById<TextView>(R.id.tvCreateEvent).setOnClickListener {
            // The faculty and student descriptions are optional and may go out as empty strings.
            val linkObj = DescriptionLink()
            linkObj.forFaculty = findViewById<EditText>(R.id.etEventDescFaculty).text.toString()
            linkObj.forStudent = findViewById<EditText>(R.id.etEventDescStudent).text.toString()
            if (findViewById<EditText>(R.id.etEventName).text.isNotBlank()) {

                if (findViewById<EditText>(R.id.etEventDesc).text.isNotBlank()) {

                    if (start.isNotBlank() && end.isNotBlank()) {
                        if (selectedBatchId.isNotEmpty()) {

                            if (isRecurringEnabled) {
                                // Validation also copies the frequency and count fields into
                                // eventFreq and eventNoOfTimes, so it must run before createEvents
                                // reads them.
                                val recurringEventFields: Boolean =
                                    validateRecurringEventFields()
                                if (recurringEventFields) {
                                    eventViewModel.createEvents(
                                        start,
                                        end,
                                        selectedBatchId,
                                        eventType,
                                        findViewById<EditText>(R.id.etEventName).text.toString(),
                                        findViewById<EditText>(R.id.etEventDesc).text.toString(),
                                        linkObj,
                                        isRecurringEnabled,
                                        eventFreq, eventRecurType, eventNoOfTimes
                                    )
                                }
                            } else {
                                // Still passes the stored recurrence values, which are empty
                                // unless the recurrence spinner was set up or validation ran
                                // earlier.
                                eventViewModel.createEvents(
                                    start,
                                    end,
                                    selectedBatchId,
                                    eventType,
                                    findViewById<EditText>(R.id.etEventName).text.toString(),
                                    findViewById<EditText>(R.id.etEventDesc).text.toString(),
                                    linkObj,
                                    false,
                                    eventFreq,
                                    eventRecurType,
                                    eventNoOfTimes
                                )
                            }

                        } else {
                            Toast.makeText(this, "Atleast select one batch", Toast.LENGTH_SHORT)
                                .show()
                        }

                    } else {
                        Toast.makeText(
                            this,
                            "Please select valid From and To date",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    findViewById<EditText>(R.id.etEventDesc).error =
                        "Event Description is Mandatory"
                }
            } else {
                findViewById<EditText>(R.id.etEventName).error = "Event Name is Mandatory"
            }
        }

        findViewById<CheckBox>(R.id.cb_eventsRecurring)
            .setOnClickListener {
                // isChecked already reflects the new state when the click listener runs.
                enableRecurringEvent(findViewById<CheckBox>(R.id.cb_eventsRecurring).isChecked)
            }

        // Success closes the screen; the error observer below leaves it open so the admin can
        // retry.
        eventViewModel.eventCreateSuccess().observe(this) {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            finish()
        }

        eventViewModel.eventError().observe(
            this
        ) {
            Toast.makeText(this, "Error creating event", Toast.LENGTH_SHORT).show()
        }

        findViewById<ConstraintLayout>(R.id.clSelectEventBatch).setOnClickListener {
            // The dialog list is built from batchList at tap time, so it is empty if the batches
            // have not arrived yet.
            showMultiSelectDialog()
        }

        findViewById<RegularTextView>(R.id.tvEventStart)
            .setOnClickListener {
                findViewById<RegularTextView>(R.id.tvEventStart)
                    .apply {
                        // The tapped view is handed to the dialog, which writes the formatted date
                        // and time back into it.
                        showDateTimeDialog_one(this)
                    }
            }
        findViewById<RegularTextView>(R.id.tvEventEnd)
            .setOnClickListener {
                findViewById<RegularTextView>(R.id.tvEventEnd)
                    .apply {
                        showDateTimeDialog_Two(this)
                    }
            }
    }

    /**
     * Each model's id is its position i, which onSelected later uses to index batches.
     */
    private fun getMultiSelectModelList(batchList: ArrayList<String>): ArrayList<MultiSelectModel> {
        val list = ArrayList<MultiSelectModel>()
        for (i in batchList.indices) {
            val model = MultiSelectModel(i, batchList[i])
            list.add(model)
        }
        return list
    }

    private fun showMultiSelectDialog() {
        val list: ArrayList<MultiSelectModel> = getMultiSelectModelList(batchList)
        MultiSelectDialog()
            .title("Select Batches")
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .multiSelectList(list)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: java.util.ArrayList<Int>?,
                    selectedNames: java.util.ArrayList<String>?,
                    dataString: String?
                ) {
                    // Clearing first makes each submit replace the previous selection instead of
                    // adding to it.
                    if (selectedIds != null) {
                        selectedBatchId.clear()
                        selectedBatchName.clear()
                        for (i in batches.indices) {
                            // Matching is by dialog id, which is the position in batches, so
                            // batches that share a name are told apart.
                            if (selectedIds.contains(i)) {
                                selectedBatchId.add(batches[i]._id!!)
                                selectedBatchName.add(batches[i].name!!)
                            }
                        }
                        showTags(selectedBatchName, selectedBatchId)
                    }
                }

                // Cancelling keeps any earlier selection and warns only when nothing has been
                // chosen yet.
                override fun onCancel() {
                    if (selectedBatchId.isEmpty()) {
                        Toast.makeText(
                            this@CreateAdminEventActivity,
                            "Select one or more Batches",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
            .show(supportFragmentManager, TAG)
    }

    /**
     * With no names, shows the hint and hides the tag list. Otherwise it builds a fresh wrapping
     * row layout and adapter on every call.
     */
    private fun showTags(nameList: List<String>, ids: List<String>) {
        if (nameList.isEmpty()) {
            findViewById<TextView>(R.id.tvHintSelectBatch).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvBatchTags).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvHintSelectBatch).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvBatchTags).visibility = View.VISIBLE
            val layoutManager: FlexboxLayoutManager =
                FlexboxLayoutManager(this, FlexDirection.ROW)
            layoutManager.justifyContent =
                JustifyContent.FLEX_START
            findViewById<RecyclerView>(R.id.rvBatchTags).layoutManager = layoutManager
            val adapter = BatchesTagAdapter(
                nameList as ArrayList<String>, this,
                object : EventListeners {
                    override fun click(pos: Int) {
                        // Removes the id at the tapped position, so that batch is no longer sent
                        // by createEvents.
                        selectedBatchId.removeAt(pos)
                    }
                }
            )
            findViewById<RecyclerView>(R.id.rvBatchTags).adapter = adapter
        }
    }

    /**
     * eventType takes the chosen label as it stands, either "Announcement" or "Event".
     */
    fun setUpTypeSpinner() {
        val eventList: ArrayList<String> = ArrayList()
        eventList.add("Announcement")
        eventList.add("Event")
        eventAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, eventList)
        eventAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spType).adapter = eventAdapter
        findViewById<Spinner>(R.id.spType).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    p3: Long
                ) {
                    // The view can be null, for example when the spinner has no row to show, so
                    // the restyling is skipped then.
                    val selectedAction = view as TextView?
                    selectedAction?.setTextColor(Color.parseColor("#9F9F9F"))
                    selectedAction?.textSize = 12f
                    eventType = eventList[position]
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {}

            }
    }

    /**
     * Date and time are chained: start changes only after the time is picked. If the time dialog
     * is cancelled, startCalendar already holds the new date while start keeps its old value.
     */
    private fun showDateTimeDialog_one(date_time_in: RegularTextView) {
        val calendar = Calendar.getInstance()

        val dateSetListener =
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = day
                startCalendar[Calendar.YEAR] = year
                startCalendar[Calendar.MONTH] = month
                startCalendar[Calendar.DAY_OF_MONTH] = day

                val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                    calendar[Calendar.HOUR_OF_DAY] = hour
                    calendar[Calendar.MINUTE] = minute

                    // The display text uses a two-digit year with the device's locale and time
                    // zone.
                    val dateFormatNew = SimpleDateFormat("yy-MM-dd HH:mm")
                    val date = dateFormatNew.format(calendar.time)
                    date_time_in.text = date
                    // The stored value is the same instant in UTC. For example, choosing 10:00 on
                    // a device at UTC+5:30 shows 10:00 but stores 04:30:00.
                    val dtFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    dtFormat.timeZone = TimeZone.getTimeZone("UTC")
                    val sDate = dtFormat.format(calendar.time)
                    start = sDate
                }
                // The false argument selects the 12-hour clock. The picker opens at the current
                // time of day.
                TimePickerDialog(
                    this,
                    timeSetListener,
                    calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.MINUTE],
                    false
                ).show()
            }

        yr = calendar[Calendar.YEAR]
        mth = calendar[Calendar.MONTH]
        day = calendar[Calendar.DAY_OF_MONTH]

        DatePickerDialog(this, dateSetListener, yr, mth, day)
            .show()
    }

    /**
     * Mirrors the start picker but writes end and leaves startCalendar untouched.
     */
    private fun showDateTimeDialog_Two(date_time_in: RegularTextView) {
        val calendar = Calendar.getInstance()

        val dateSetListener =
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = day
                val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                    calendar[Calendar.HOUR_OF_DAY] = hour
                    calendar[Calendar.MINUTE] = minute

                    val dateFormatNew = SimpleDateFormat("yy-MM-dd HH:mm")
                    val date = dateFormatNew.format(calendar.time)
                    date_time_in.text = date

                    val dtFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    dtFormat.timeZone = TimeZone.getTimeZone("UTC")
                    val sDate = dtFormat.format(calendar.time)
                    end = sDate

                }
                TimePickerDialog(
                    this,
                    timeSetListener,
                    calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.MINUTE],
                    false
                ).show()
            }

        val datePickerDialog = DatePickerDialog(
            this, dateSetListener,
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH],
        )
        // The end date cannot be before the chosen start date. Before any start is picked, the
        // limit is the activity's creation time, so today.
        datePickerDialog.datePicker.minDate = startCalendar.timeInMillis
        datePickerDialog.show()
    }

    /**
     * Each enable rebuilds the recurrence spinner. Disabling only hides the form and leaves the
     * stored recurrence values in place.
     */
    fun enableRecurringEvent(isRecurring: Boolean) {
        if (isRecurring) {
            findViewById<LinearLayout>(R.id.ll_recurringEventForm).visibility = View.VISIBLE
            setupEventTypeSpinner()
            isRecurringEnabled = true
        } else {
            findViewById<LinearLayout>(R.id.ll_recurringEventForm).visibility = View.GONE
            isRecurringEnabled = false
        }

    }

    /**
     * All three checks run, so every blank field shows its own toast. The result is true only when
     * none is blank; the contents are not checked as numbers.
     */
    fun validateRecurringEventFields(): Boolean {
        var isValid = true
        eventNoOfTimes = findViewById<EditText>(R.id.etAdminEventNoTimes).text.toString()
        eventFreq = findViewById<EditText>(R.id.etAdminFreq).text.toString()
        if (eventNoOfTimes.isBlank()) {
            isValid = false
            showToast("invalid value for No of times!")
        }
        if (eventFreq.isBlank()) {
            isValid = false
            showToast("invalid value for frequency!")
        }
        if (eventRecurType.isBlank()) {
            isValid = false
            showToast("invalid value for type!")
        }
        return isValid
    }

    fun setupEventTypeSpinner() {
        // A new list and adapter are created on each call, so the spinner starts again at
        // "Months".
        eventTypeList = arrayListOf<String>()
        eventTypeList.add("Months")
        eventTypeList.add("Quarters")
        eventTypeList.add("Weeks")
        eventTypeList.add("Days")

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, eventTypeList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinnerAdminEventType).adapter = adapter
        findViewById<Spinner>(R.id.spinnerAdminEventType).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    p1: View?,
                    position: Int,
                    p3: Long
                ) {
                    // Stored lowercased with the default locale, so "Quarters" becomes "quarters".
                    eventRecurType = eventTypeList[position].lowercase(Locale.getDefault())
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {}
            }
    }

    /**
     * Short toast shown on behalf of this activity, used for each recurrence validation message.
     */
    fun showToast(message: String) {
        Toast.makeText(this@CreateAdminEventActivity, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after the superclass teardown so the view model can dispose of the work it
        // started for this screen.
        eventViewModel.disposeElements()
    }

}
