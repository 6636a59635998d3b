/*
 * Lets an admin post an announcement for one batch. Two Material date pickers fill in the start
 * and end dates, and the announce button checks the inputs and sends a ReqEventCreate through the
 * injected BatchViewModel. The pickers write both the millisecond fields and the schedule strings,
 * but makeAnnouncement reads only the schedule strings and the two text inputs. Observers on the
 * view model's response, loader and error streams are attached on the first valid submit, not in
 * onCreate, so no result reaches the screen before at least one send.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.event.ReqEventCreate
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.MyDateValidator
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.getFormattedDate
import com.talnenia.connect.utils.getUTCdate
import org.koin.android.ext.android.inject
import java.util.Calendar

class BatchAnnouncementActivity : AppCompatActivity() {


    private val batchViewModel by inject<BatchViewModel>()
    private val utils by inject<Utils>()

    /**
     * Milliseconds chosen in the pickers, zero until a date is picked; because endDate starts at
     * zero, the first start pick is always later and also fills in the end date.
     */
    private var startDate: Long = 0
    private var endDate: Long = 0
    /**
     * Schedule strings built by getUTCdate from the picked millis; makeAnnouncement sends nothing
     * while either one is blank.
     */
    private var schedStartTime: String = ""
    private var schedEndTime: String = ""

    /**
     * Read from the "batchID" extra, empty when the extra is missing, and sent as the only entry
     * of eventBatches.
     */
    private var batchID = ""

    /**
     * Stops the same three observers from being attached again on each later tap of the announce
     * button.
     */
    private var observersAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_announcement)
        batchID = intent.getStringExtra("batchID").orEmpty()
        setupUI()
    }

    private fun setupUI() {
        val childView = findViewById<View>(ViewIds.admin_toolbar)
        val textView = childView.findViewById<TextView>(ViewIds.tvAdminToolbarHeading)
        textView.text = getString(R.string.announcement)
        childView.setOnClickListener { onBackPressed() }


        findViewById<TextInputEditText>(ViewIds.etAnnouncementStartDate).setOnClickListener {
            //Calendar Constraints
            val millis = Calendar.getInstance().timeInMillis + 5.5 * 60 * 60 * 1000
            val constraintsBuilder = CalendarConstraints.Builder()
                .setStart(millis.toLong())
                .setValidator(MyDateValidator(millis.toLong()))
            val builder = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.announcement_start_date))
                .setSelection(millis.toLong())
                .setCalendarConstraints(constraintsBuilder.build())
            val picker = builder.build()
            picker.show(supportFragmentManager, "DATE PICKER")

            picker.addOnPositiveButtonClickListener {
                startDate = it
                schedStartTime = getUTCdate(it).orEmpty()
                // Keeps the end no earlier than the start. With the end at 500 ms, a start pick of
                // 1,000 ms moves the end and its text field to 1,000. An earlier start leaves the
                // end alone.
                if (startDate > endDate) {
                    endDate = startDate
                    schedEndTime = getUTCdate(it).orEmpty()
                    findViewById<TextInputEditText>(ViewIds.etAnnouncementEndDate).setText(getFormattedDate(endDate))
                }
                findViewById<TextInputEditText>(ViewIds.etAnnouncementStartDate).setText(getFormattedDate(startDate))
            }
        }

        findViewById<TextInputEditText>(ViewIds.etAnnouncementEndDate).setOnClickListener {
            val millis =
                Calendar.getInstance().timeInMillis + 5.5 * 60 * 60 * 1000
            val constraintsBuilder = CalendarConstraints.Builder()
                .setStart(millis.toLong())
                .setValidator(MyDateValidator((if (startDate < millis) millis.toLong() else startDate) + 10))
            val builder = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.announcement_end_date))
                .setSelection(millis.toLong())
                .setCalendarConstraints(constraintsBuilder.build())
            val picker = builder.build()
            picker.show(supportFragmentManager, "DATE PICKER")

            // Only the end values and the end field change here; startDate is left as it was.
            picker.addOnPositiveButtonClickListener {
                endDate = it
                schedEndTime = getUTCdate(it).orEmpty()
                findViewById<TextInputEditText>(ViewIds.etAnnouncementEndDate).setText(getFormattedDate(endDate))
            }
        }

        findViewById<MaterialButton>(ViewIds.btnAnnounce).setOnClickListener { makeAnnouncement() }
    }

    private fun makeAnnouncement() {
        val title = findViewById<TextInputEditText>(ViewIds.etAnnouncementTitle).text.toString()
        val desc = findViewById<TextInputEditText>(ViewIds.etAnnouncementDesc).text.toString()
        // All four values must be non-blank to send; otherwise the else branch reports each
        // missing one separately.
        if (title.isNotBlank() && desc.isNotBlank() && schedStartTime.isNotBlank() && schedEndTime.isNotBlank()) {
            // Shown right away, because on the first send the loader observer does not exist yet.
            findViewById<ProgressBar>(ViewIds.pbBatchLoader).visibility = View.VISIBLE
            findViewById<MaterialButton>(ViewIds.btnAnnounce).visibility = View.GONE
            // The fixed text "Announcements" goes into eventTitle and the user's title into
            // eventDateTitle; the organization comes from the "my_organization" preference and is
            // empty if unset.
            val eventMedia = ReqEventCreate(
                eventBatches = listOf(batchID),
                isScheduleEnabled = false,
                scheduleStartTime = schedStartTime,
                eventDateColour = "#FF6B6C",
                scheduleEndTime = schedEndTime,
                eventDescription = desc,
                eventTime = null,
                eventTitle = "Announcements",
                eventVisibility = true,
                eventDateTitle = title,
                organizationId = Prefs.getString("my_organization", "")
            )
            batchViewModel.makeAnnouncement(eventMedia)
            // Observers use this activity as owner and are registered once. A non-null response
            // shows a toast and closes the screen.
            if (!observersAdded) {
                observersAdded = true
                batchViewModel.announcementResponse.observe(this) {
                    it?.let {
                        Toast.makeText(this, "Announcement created successfully", Toast.LENGTH_SHORT)
                            .show()
                        onBackPressed()
                    }
                }
                // A true loader value shows the progress bar and hides the button, and a false
                // value does the reverse.
                batchViewModel.batchLoader().observe(this) {
                    findViewById<ProgressBar>(ViewIds.pbBatchLoader).visibility = if (it) View.VISIBLE else View.GONE
                    findViewById<MaterialButton>(ViewIds.btnAnnounce).visibility = if (it) View.GONE else View.VISIBLE
                }
                batchViewModel.batchError().observe(this) {
                    utils.showError(it)
                }
            }
        } else {
            // Every check runs, so a blank title and a blank description both get field errors,
            // and each missing date adds its own showError call.
            if (title.isBlank()) {
                findViewById<TextInputEditText>(ViewIds.etAnnouncementTitle).error = "Enter a title"
            }
            if (desc.isBlank()) {
                findViewById<TextInputEditText>(ViewIds.etAnnouncementDesc).error = "Enter description"
            }
            if (schedStartTime.isBlank()) {
                utils.showError("Select start date")
            }
            if (schedEndTime.isBlank()) {
                utils.showError("Select end date")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy of this screen, after the superclass handling.
        batchViewModel.disposeElements()
    }

}
