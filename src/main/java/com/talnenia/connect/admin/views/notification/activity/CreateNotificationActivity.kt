/*
 * Runs the compose screen for a push notification without holding the draft itself: title, text,
 * banner, audience and the final send live in CreateNotificationViewModel, which the bottom sheets
 * opened here share. Text fields feed the view model on every change, its LiveData drives the
 * audience and banner labels, and a successful send closes the screen. The real send waits for the
 * confirmation sheet to post DismissEvent flag 1 on EventBus, received only between onStart and
 * onStop. A banner picked on the device returns through onActivityResult and is uploaded as a
 * multipart part.
 */
package com.talnenia.connect.admin.views.notification.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.notification.NotificationObject
import com.talnenia.connect.admin.views.notification.fragment.BatchCourseSelectFragment
import com.talnenia.connect.admin.views.notification.fragment.ImageBannerSelectFragment
import com.talnenia.connect.admin.views.notification.fragment.NotificationConfirmationFragment
import com.talnenia.connect.admin.views.notification.fragment.NotificationPreviewFragment
import com.talnenia.connect.admin.views.notification.viewmodel.CreateNotificationViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.ErrorEvent
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Writes a push notification: its audience (batches or courses), title, text and banner, then sends
 * it now or at a chosen time, optionally keeping it as a template. Extra "mode" is mode_create,
 * mode_template_edit ("request_id", "notification_object") or mode_scheduled_edit ("request_id",
 * "data_object", "schedule_at"); an edit starts from the saved notification.
 */
class CreateNotificationActivity : AppCompatActivity() {
    private val notificationViewModel: CreateNotificationViewModel by viewModel()
    private val utils: Utils by inject()
    /**
     * Both start from the launching intent and are passed unchanged to sendNotification;
     * scheduleAt is replaced whenever the user picks a time, and null means send now.
     */
    private var requestId: String? = null
    private var scheduleAt: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_notification)
        findViewById<ImageButton>(ViewIds.ibBack).setOnClickListener { super.onBackPressed() }

        // The mode only picks which extra holds the saved notification; request_id and schedule_at
        // are read below whatever the mode.
        val saved: NotificationObject? = when (intent.getStringExtra("mode")) {
            "mode_template_edit" -> intent.getParcelableExtra("notification_object")
            "mode_scheduled_edit" -> intent.getParcelableExtra("data_object")
            else -> null
        }
        requestId = intent.getStringExtra("request_id")
        scheduleAt = intent.getStringExtra("schedule_at")
        saved?.let {
            findViewById<EditText>(ViewIds.etTitle).setText(it.title)
            findViewById<EditText>(ViewIds.etDescription).setText(it.text)
            notificationViewModel.setImageLink(it.imageBanner)
        }
        // Pushed explicitly because the text watchers are attached later in setupUI, so the
        // setText calls above never reach the view model; an edit sent unchanged would otherwise
        // carry no title or text.
        notificationViewModel.setTitle(findViewById<EditText>(ViewIds.etTitle).text.toString())
        notificationViewModel.setDescription(findViewById<EditText>(ViewIds.etDescription).text.toString())
        showScheduleAt()
        setupUI()
        setupObservers()
        notificationViewModel.fetchAudience()
    }

    private fun setupUI() {
        watch(findViewById(ViewIds.etTitle)) { notificationViewModel.setTitle(it) }
        watch(findViewById(ViewIds.etDescription)) { notificationViewModel.setDescription(it) }
        findViewById<TextView>(ViewIds.tvSelectAudience).setOnClickListener {
            BatchCourseSelectFragment.newInstance().show(supportFragmentManager, "audience")
        }
        findViewById<TextView>(ViewIds.tvSelectBanner).setOnClickListener {
            ImageBannerSelectFragment.newInstance().show(supportFragmentManager, "banner")
        }
        findViewById<TextView>(ViewIds.tvScheduleAt).setOnClickListener { pickScheduleAt() }
        findViewById<TextView>(ViewIds.btnPreview).setOnClickListener {
            NotificationPreviewFragment.newInstance().show(supportFragmentManager, "preview")
        }
        findViewById<TextView>(ViewIds.btnSend).setOnClickListener {
            // Checks run in order and only the first failure is reported: audience, then title,
            // then text; isBlank treats whitespace-only input as empty. Passing them only opens
            // the confirmation sheet, and sending happens in onDismissEvent.
            when {
                notificationViewModel.getSelectedProductList().value.isNullOrEmpty() ->
                    utils.showError("Select at least one batch or course")
                findViewById<EditText>(ViewIds.etTitle).text.isBlank() ->
                    findViewById<EditText>(ViewIds.etTitle).error = "Mandatory"
                findViewById<EditText>(ViewIds.etDescription).text.isBlank() ->
                    findViewById<EditText>(ViewIds.etDescription).error = "Mandatory"
                else -> NotificationConfirmationFragment.newInstance().show(supportFragmentManager, "confirm")
            }
        }
    }

    private fun setupObservers() {
        notificationViewModel.getSelectedProductList().observe(this) { products ->
            findViewById<TextView>(ViewIds.tvSelectAudience).text =
                if (products.isNullOrEmpty()) "Select batches or courses" else products.joinToString { it.name ?: "" }
        }
        notificationViewModel.getImageLink().observe(this) {
            findViewById<TextView>(ViewIds.tvSelectBanner).text = if (it.isNullOrBlank()) "Add a banner" else it
        }
        notificationViewModel.getSendNotificationResponse().observe(this) {
            utils.showMessage(it.response?.message ?: "Notification sent")
            finish()
        }
        notificationViewModel.getSendNotificationError().observe(this) { utils.showError(it) }
    }

    /** The confirmation sheet's Send (flag 1). */
    @Subscribe
    fun onDismissEvent(event: DismissEvent) {
        // Other flags are ignored, including the 44 posted after a banner upload, so only the
        // confirmation sheet's Send starts a request.
        if (event.flag == 1) {
            notificationViewModel.sendNotification(
                scheduleAt, findViewById<CheckBox>(ViewIds.cbSaveTemplate).isChecked, requestId
            )
        }
    }

    /** A banner picked on the device by the banner sheet comes back here (request 1001) to upload. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && uri != null) {
            // The whole image is read into memory; openInputStream may return null, which ends up
            // here as bytes == null.
            val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
            if (bytes == null) {
                EventBus.getDefault().post(ErrorEvent(44, "Could not read the image"))
                return
            }
            val type = contentResolver.getType(uri) ?: "image/*"
            val part = MultipartBody.Part.createFormData(
                "file", uri.lastPathSegment ?: "banner", RequestBody.create(MediaType.parse(type), bytes)
            )
            // Success posts DismissEvent(44) and failure ErrorEvent(44, message); flag 44 is one
            // onDismissEvent here ignores.
            notificationViewModel.uploadBanner(part, { EventBus.getDefault().post(DismissEvent(44)) }) {
                EventBus.getDefault().post(ErrorEvent(44, it))
            }
        }
    }

    private fun pickScheduleAt() {
        val now = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            TimePickerDialog(this, { _, hour, minute ->
                val at = Calendar.getInstance().apply { set(year, month, day, hour, minute, 0) }
                // Formats the picked local time as UTC with a literal Z: on a device at UTC+05:30,
                // picking 18:30 gives T13:00:00 followed by milliseconds and Z.
                scheduleAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(at.time)
                showScheduleAt()
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun showScheduleAt() {
        // Shows the raw ISO string, so a scheduled time appears in UTC rather than local time.
        findViewById<TextView>(ViewIds.tvScheduleAt).text = scheduleAt?.let { "Scheduled for $it" } ?: "Send now (tap to schedule)"
    }

    private fun watch(field: EditText, onChange: (String) -> Unit) {
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Pushes the full text on every change, so the view model always holds what the field
            // shows.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onChange(s.toString())
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop; events posted while the activity is stopped are not
        // delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        notificationViewModel.disposeElements()
    }
}
