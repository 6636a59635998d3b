/*
 * Shows the scheduled meetings held by ParentCallsViewModel in a RecyclerView and lets the user
 * filter, cancel, delete or schedule calls. Every list emission from the view model goes through
 * setupRV, which rebuilds the adapter and the empty-state panel. The list is fetched again on each
 * resume, after each cancel or delete response, and on a DismissEvent with flag 1. Those events
 * arrive only between onStart and onStop, while the activity is registered on the default
 * EventBus.
 */
package com.talnenia.connect.admin.views.parent.calls.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchAllScheduledMeetings
import com.talnenia.connect.admin.views.parent.calls.adapter.ParentUpcomingCallsAdapter
import com.talnenia.connect.admin.views.parent.calls.viewmodel.ParentCallsViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class UpcomingCallsActivity : AppCompatActivity() {

    internal val callsViewModel by viewModel<ParentCallsViewModel>()

    private val utils by inject<Utils>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming_calls)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(com.connect.talnenia.R.id.admin_parent_toolbar)
            .findViewById<ImageButton>(com.connect.talnenia.R.id.ibBack)
            .setOnClickListener { super.onBackPressed() }
        findViewById<View>(com.connect.talnenia.R.id.admin_parent_toolbar)
            .findViewById<TextView>(com.connect.talnenia.R.id.tvHeading)
            .text = getString(R.string.upcoming_calls)

        // "Call Requests" button returns to the previous screen
        findViewById<MaterialButton>(com.connect.talnenia.R.id.btnCallRequests).setOnClickListener {
            super.onBackPressed()
        }

        // "Schedule a call" button → launch student search
        findViewById<MaterialButton>(com.connect.talnenia.R.id.btnScheduleCall).setOnClickListener {
            startActivity(Intent(this, CallStudentSearchActivity::class.java))
        }

        // Live search filter
        findViewById<EditText>(com.connect.talnenia.R.id.etSearchRequests)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Runs on every keystroke and sends the whole current text, not just the
                    // changed characters, so the view model always holds the full search string.
                    callsViewModel.setSearchScheduledText(s.toString())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
            })
    }

    private fun setupObservers() {
        callsViewModel.scheduledMeetingsList.observe(this) { list ->
            val data = list ?: emptyList()
            setupRV(data)
        }
        callsViewModel.scheduledMeetingsLoader.observe(this) { isLoading ->
            findViewById<ProgressBar>(com.connect.talnenia.R.id.pbUpcoming).visibility =
                if (isLoading) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvUpcomingCalls).visibility =
                if (isLoading) View.GONE else View.VISIBLE
        }
        callsViewModel.scheduledMeetingsError.observe(this) { error ->
            utils.showError(error)
            // Beside the error message, this reveals the no-items panel. It stays visible until a
            // later list emission lets setupRV set it again.
            ViewUtils.show(findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError))
        }

        // Refresh the list after a meeting is cancelled
        callsViewModel.cancelUpcomingMeetingResponse.observe(this) { resp ->
            utils.showMessage(resp.message.orEmpty())
            // Refetching after a cancel makes the view model emit a new list, which reaches
            // setupRV through the observer above and redraws the rows.
            callsViewModel.fetchAllScheduledMeetings()
        }
        callsViewModel.cancelUpcomingMeetingError.observe(this) { utils.showError(it) }

        // Refresh the list after a meeting is deleted
        callsViewModel.deleteCallResponse.observe(this) { resp ->
            utils.showMessage(resp.message.orEmpty())
            callsViewModel.fetchAllScheduledMeetings()
        }
        callsViewModel.deleteCallError.observe(this) { utils.showError(it) }
    }

    private fun setupRV(list: List<RespFetchAllScheduledMeetings>) {
        // The empty-state panel depends only on the size of this list. For example, an empty list
        // shows it and a list of three meetings hides it.
        findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE

        // A new adapter is built for each emission. The row listener gets the same list instance
        // as the adapter, so a position in one matches the same meeting in the other.
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvUpcomingCalls).adapter =
            ParentUpcomingCallsAdapter(list, UpcomingCallsRvListener(list, this))
    }

    /** Opens a URL in Chrome, or the default browser as fallback */
    internal fun openInChrome(url: String) {
        // Opening the link takes two tries. The first start is pinned to the Chrome package. If
        // that throws ActivityNotFoundException, the package is cleared and the same intent is
        // started again, so any app that handles the URL can open it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // The flag starts the viewer as a new task rather than stacking it in this activity's
            // task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            setPackage("com.android.chrome")
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.setPackage(null)
            startActivity(intent)
        }
    }

    @Subscribe
    fun onDismissEvent(event: DismissEvent) {
        // Only flag 1 leads to a refetch. Any other flag value is ignored.
        if (event.flag == 1) {
            callsViewModel.fetchAllScheduledMeetings()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop keeps the pair balanced. EventBus throws if
        // the same subscriber registers twice without unregistering in between.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume means returning from the student search, opened by the schedule
        // button, reloads the list.
        callsViewModel.fetchAllScheduledMeetings()
    }

    override fun onDestroy() {
        super.onDestroy()
        callsViewModel.disposeElements()
    }
}
