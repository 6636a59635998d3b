/*
 * Lets an admin edit one quiz's name, duration and the schedule of the batch named in the intent,
 * then submit the change. Creation registers observers on AdminQuizViewModel and requests the
 * batch list for the quiz. getBatchDetails turns the reply into a ReqQuizPublish draft plus one
 * BatchesItem per batch, and setupViews fills the form. The date and time pickers write UTC
 * strings into start and end, which validateAndSaveQuiz copies into the matching batch before
 * publishing. The publish reply decides whether the screen closes.
 */
package com.talnenia.connect.admin.views.quiz.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.quiz.BatchesItem
import com.talnenia.connect.admin.model.quiz.ReqQuizPublish
import com.talnenia.connect.admin.model.quiz.ResQuizByBatch
import com.talnenia.connect.admin.model.quiz.ResQuizByBatchItem
import com.talnenia.connect.admin.views.quiz.viewmodel.AdminQuizViewModel
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.utils.TimeUtility

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.koin.android.ext.android.inject

class EditQuizActivity : AppCompatActivity() {
    private val quizViewModel: AdminQuizViewModel by inject()

    /**
     * Set only when the reply has a batch whose id equals batchId; setupViews reads it, so callers
     * check isInitialized first.
     */
    private lateinit var selectedBatchItem: ResQuizByBatchItem
    /**
     * Draft sent on save; it stays null until a matching batch arrives, and while null a valid
     * save sends nothing.
     */
    private var selectedQuizDetails: ReqQuizPublish? = null
    private var quizId: String = ""
    private var batchId: String = ""
    /**
     * One entry per batch in the reply, sent whole as the quiz's batches so other batches keep
     * their schedules.
     */
    private var batchItemList = ArrayList<BatchesItem>()
    /**
     * Holds the date picked for the start while keeping the current time of day, and bounds the
     * earliest day the end picker allows; until a start date is picked it holds the moment the
     * screen was created.
     */
    private val startCalendar: Calendar = Calendar.getInstance()
    /**
     * Date the start picker opens on, refreshed to today each time it is shown.
     */
    var yr = 0
    var mth = 0
    var day = 0
    /**
     * Schedule strings sent on save: the loaded values at first, then UTC text in
     * yyyy-MM-dd'T'HH:mm:ss form once a picker completes.
     */
    var start = ""
    var end = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_quiz)
        if (intent != null) {
            // Both extras must be present; a missing one throws here.
            quizId = intent.getStringExtra("quiz id")!!
            batchId = intent.getStringExtra("Batch_id")!!
        }
        findViewById<View>(ViewIds.toolbarEditQuiz).findViewById<TextView>(ViewIds.tvAdminToolbarHeading)
            .text = "Edit Quiz"
        findViewById<View>(ViewIds.toolbarEditQuiz).findViewById<ImageView>(ViewIds.button_back_toolbar)
            .setOnClickListener { onBackPressed() }
        // Observers are registered before the request below so its reply reaches them.
        quizViewModel.batchbyQuizLiveData.observe(this) {
            getBatchDetails(it)
        }
        quizViewModel.batchByQuizError.observe(this) {
            Toast.makeText(this@EditQuizActivity, it, Toast.LENGTH_SHORT)
                .show()
        }
        quizViewModel.getBatchByQuiz(quizId)

        findViewById<RegularTextView>(ViewIds.tvStartDate).setOnClickListener {
            showDateTimeDialogForStartDate(findViewById(ViewIds.tvStartDate))
        }
        findViewById<RegularTextView>(ViewIds.tvEndDate).setOnClickListener {
            showDateTimeDialogForEndDate(findViewById(ViewIds.tvEndDate))
        }
        findViewById<TextView>(ViewIds.tvSaveQuiz).setOnClickListener {
            validateAndSaveQuiz()
        }

        // Only this exact reply text counts as success and closes the screen; any other text is
        // just shown.
        quizViewModel.publishQuizLiveData.observe(this) {
            if (it == "Quiz modified successfully") {
                Toast.makeText(this@EditQuizActivity, it, Toast.LENGTH_SHORT)
                    .show()
                finish()
            } else
                Toast.makeText(this@EditQuizActivity, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks fields in order and marks only the first blank one; all four must be filled before
     * the draft is updated and published.
     */
    private fun validateAndSaveQuiz() {
        if (findViewById<EditText>(ViewIds.tvEditQuizDuration).text.toString().isBlank()) {
            findViewById<EditText>(ViewIds.tvEditQuizDuration).error = "Invalid input"
        } else if (findViewById<EditText>(ViewIds.tvHEditQuizName).text.toString().isBlank()) {
            findViewById<EditText>(ViewIds.tvHEditQuizName).error = "Invalid input"
        } else if (findViewById<RegularTextView>(ViewIds.tvStartDate).text.isBlank()) {
            findViewById<RegularTextView>(ViewIds.tvStartDate).error = "Invalid input"
        } else if (findViewById<RegularTextView>(ViewIds.tvEndDate).text.isBlank()) {
            findViewById<RegularTextView>(ViewIds.tvEndDate).error = "Invalid input"
        } else {
            // Without a loaded draft nothing is sent.
            selectedQuizDetails?.run {
                // Only the edited batch takes the new start and end; the others keep what the
                // server returned.
                for (item in batchItemList) {
                    if (item.batchId == this@EditQuizActivity.batchId) {
                        item.scheduleEnd = this@EditQuizActivity.end
                        item.scheduleStart = this@EditQuizActivity.start
                    }
                }
                // Blank was rejected above; non-numeric or out-of-range text is marked invalid here.
                duration = findViewById<EditText>(ViewIds.tvEditQuizDuration).text.toString().toIntOrNull() ?: run {
                    findViewById<EditText>(ViewIds.tvEditQuizDuration).error = "Invalid input"
                    // Because run is inline, this returns from validateAndSaveQuiz, so nothing is
                    // published.
                    return
                }
                name = findViewById<EditText>(ViewIds.tvHEditQuizName).text.toString()
                batches = batchItemList
                quizId = this@EditQuizActivity.quizId
                // The reply arrives through publishQuizLiveData, observed in onCreate.
                quizViewModel.publishQuiz(this)
            }
        }
    }

    /**
     * Runs only after selectedBatchItem is set, and takes every field from the first quiz of that
     * batch.
     */
    private fun setupViews() {
        findViewById<EditText>(ViewIds.tvHEditQuizName).setText(selectedBatchItem.quizzes[0].quizId.name)
        findViewById<EditText>(ViewIds.tvEditQuizDuration).setText(selectedBatchItem.quizzes[0].quizId.duration.toString())
        // Raw server values are kept so a save without new picks resends them unchanged; only the
        // labels show the local conversion.
        start = selectedBatchItem.quizzes[0].scheduleStart
        end = selectedBatchItem.quizzes[0].scheduleEnd
        val startDate = TimeUtility.getLocalFromUTC(selectedBatchItem.quizzes[0].scheduleStart)
        val endDate = TimeUtility.getLocalFromUTC(selectedBatchItem.quizzes[0].scheduleEnd)
        findViewById<RegularTextView>(ViewIds.tvEndDate).text = endDate
        findViewById<RegularTextView>(ViewIds.tvStartDate).text = startDate
    }

    /**
     * For example, with three batches in the reply and batchId matching the second, the draft and
     * form come from the second, while batchItemList gains three entries.
     */
    private fun getBatchDetails(data: ResQuizByBatch) {
        if (batchId.isNotBlank()) {
            for (item in data) {
                if (batchId == item.batchId) {
                    selectedBatchItem = item
                    // orgId comes from the stored preference, defaulting to empty.
                    selectedQuizDetails = ReqQuizPublish().apply {
                        duration = item.quizzes[0].quizId.duration
                        name = item.quizzes[0].quizId.name
                        orgId = Prefs.getString("my_organization", "")
                        published = item.quizzes[0].quizId.published
                        settings = item.quizzes[0].quizId.settings
                    }
                }
                batchItemList.add(
                        BatchesItem().apply {
                            batchId = item.batchId
                            quizId = this@EditQuizActivity.quizId
                            scheduleEnd = item.quizzes[0].scheduleEnd
                            scheduleStart = item.quizzes[0].scheduleStart
                        }
                )
            }
            // If no batch matched, the form stays empty.
            if (::selectedBatchItem.isInitialized) setupViews()
        } else {
            // A blank batchId leaves the form empty and only shows this message.
            Toast.makeText(
                    this@EditQuizActivity, "Something went wrong!", Toast.LENGTH_SHORT
            ).show()
        }

    }

    /**
     * Picks a date, then a time; the date part is also copied into startCalendar, but the chosen
     * time goes only into the local calendar.
     */
    private fun showDateTimeDialogForStartDate(dateTimeIn: RegularTextView) {
        val startOn: Calendar = Calendar.getInstance()
        val startOnSetListener =
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    startOn.set(
                            Calendar.YEAR, year
                    )
                    startOn.set(
                            Calendar.MONTH, monthOfYear
                    )
                    startOn.set(
                            Calendar.DAY_OF_MONTH, dayOfMonth
                    )
                    startCalendar?.set(
                            Calendar.YEAR, year
                    )
                    startCalendar?.set(
                            Calendar.MONTH, monthOfYear
                    )
                    startCalendar?.set(
                            Calendar.DAY_OF_MONTH, dayOfMonth
                    )
                    val startOnTime =
                            TimePickerDialog.OnTimeSetListener { pickerView, hourOfDay, minute ->
                                startOn.set(
                                        Calendar.HOUR_OF_DAY, hourOfDay
                                )
                                startOn.set(
                                        Calendar.MINUTE, minute
                                )
                                // The label uses the device zone and default locale, while start
                                // is converted to UTC: a 14:30 pick in a zone two hours ahead of
                                // UTC gives T12:30:00. Seconds are those of the moment the dialog
                                // opened, since only hour and minute are set.
                                dateTimeIn.text =
                                        SimpleDateFormat("yy-MM-dd HH:mm").format(startOn.time)

                                start =
                                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                                        timeZone = TimeZone.getTimeZone("UTC")
                                    }.format(startOn.time)


                            }
                    // false requests a 12-hour clock; the picker opens at the current time.
                    val startTimePickerDialog = TimePickerDialog(
                            this@EditQuizActivity,
                            startOnTime,
                            startOn[Calendar.HOUR_OF_DAY],
                            startOn[Calendar.MINUTE],
                            false
                    )
                    startTimePickerDialog.show()
                }
        yr = startOn.get(Calendar.YEAR)
        day = startOn.get(Calendar.DAY_OF_MONTH)
        mth = startOn.get(Calendar.MONTH)
        val datePickerDialogOn = DatePickerDialog(
                this, startOnSetListener, yr, mth, day
        )
        datePickerDialogOn.show()

    }

    /**
     * Same flow as the start picker, but it writes end and leaves startCalendar untouched.
     */
    private fun showDateTimeDialogForEndDate(dateTimeIn: RegularTextView) {
        val startOn: Calendar = Calendar.getInstance()
        val startOnSetListener =
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    startOn.set(
                            Calendar.YEAR, year
                    )
                    startOn.set(
                            Calendar.MONTH, monthOfYear
                    )
                    startOn.set(
                            Calendar.DAY_OF_MONTH, dayOfMonth
                    )
                    val startOnTime =
                            TimePickerDialog.OnTimeSetListener { pickerView, hourOfDay, minute ->
                                startOn.set(
                                        Calendar.HOUR_OF_DAY, hourOfDay
                                )
                                startOn.set(
                                        Calendar.MINUTE, minute
                                )
                                dateTimeIn.text =
                                        SimpleDateFormat("yy-MM-dd HH:mm").format(startOn.time)

                                end =
                                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                                        timeZone = TimeZone.getTimeZone("UTC")
                                    }.format(startOn.time)

                            }
                    val startTimePickerDialog = TimePickerDialog(
                            this@EditQuizActivity,
                            startOnTime,
                            startOn[Calendar.HOUR_OF_DAY],
                            startOn[Calendar.MINUTE],
                            false
                    )
                    startTimePickerDialog.show()
                }
        val datePickerDialogOn = DatePickerDialog(
                this,
                startOnSetListener,
                startOn[Calendar.YEAR],
                startOn[Calendar.MONTH],
                startOn[Calendar.DAY_OF_MONTH]
        )
        // The earliest selectable day is the picked start date, or today if none was picked, since
        // startCalendar starts at the current time.
        datePickerDialogOn.datePicker.minDate = startCalendar?.timeInMillis!!
        datePickerDialogOn.show()
    }

}
