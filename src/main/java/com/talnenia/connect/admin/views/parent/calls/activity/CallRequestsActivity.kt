/*
 * Lists a parent's requested calls through ParentCallsViewModel, with a search box, buttons that
 * open the upcoming-calls and student-search screens, and feedback after a delete. Each text
 * change is passed to setSearchRequestText, and the list, loader and error LiveData drive the
 * RecyclerView, the progress bar and the no-items layout. Nothing is fetched in onCreate. Instead
 * the list is fetched in onResume, so it reloads on first display and whenever the screen comes
 * back to the front. It is also fetched after any DismissEvent and after a successful delete.
 * EventBus registration spans onStart to onStop, and onDestroy calls disposeElements.
 */
package com.talnenia.connect.admin.views.parent.calls.activity

import android.content.Intent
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
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchParentRequestedMeetings
import com.talnenia.connect.admin.views.parent.calls.adapter.ParentCallRequestsAdapter
import com.talnenia.connect.admin.views.parent.calls.viewmodel.ParentCallsViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class CallRequestsActivity : AppCompatActivity() {
    /**
     * These are internal rather than private, so other classes in the module that hold this
     * activity can reach them, such as the listener object built in setupRV.
     */
    internal val callsViewModel by viewModel<ParentCallsViewModel>()
    internal val utils by inject<Utils>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_requests)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_parent_toolbar).apply {
            findViewById<ImageButton>(ViewIds.ibBack).setOnClickListener { onBackPressed() }
        }
        findViewById<View>(ViewIds.admin_parent_toolbar).apply {
            findViewById<TextView>(ViewIds.tvHeading).text = getString(R.string.call_requests)
        }
        findViewById<MaterialButton>(ViewIds.btnUpcomingCalls).setOnClickListener {
            startActivity(Intent(this, UpcomingCallsActivity::class.java))
        }
        // This button opens the student search used to begin scheduling a call; that screen closes
        // itself on a DismissEvent.
        findViewById<MaterialButton>(ViewIds.btnScheduleCall).setOnClickListener {
            startActivity(Intent(this, CallStudentSearchActivity::class.java))
        }
        findViewById<EditText>(ViewIds.etSearchRequests).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // This runs on every edit, including each keystroke, deletion and paste, and always
            // passes the full current text rather than the changed part.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                callsViewModel.setSearchRequestText(s.toString())
            }
        })
    }

    private fun setupObservers() {
        callsViewModel.apply {
            requestedMeetingsList.observe(this@CallRequestsActivity) { meetings ->
                setupRV(meetings ?: emptyList())
            }
            // A true value hides the list behind the progress bar, and false restores it.
            requestedMeetingsListLoader.observe(this@CallRequestsActivity) { loading ->
                findViewById<ProgressBar>(ViewIds.pbRequests).visibility = if (loading) View.VISIBLE else View.GONE
                findViewById<RecyclerView>(ViewIds.rvCallRequests).visibility = if (loading) View.GONE else View.VISIBLE
            }
            requestedMeetingsListError.observe(this@CallRequestsActivity) { error ->
                utils.showError(error)
            }
            // A null message is shown as an empty string. The list is then fetched again so that
            // the deleted request disappears.
            deleteCallResponse.observe(this@CallRequestsActivity) { response ->
                utils.showMessage(response.message ?: "")
                fetchRequestedMeetingsList()
            }
            deleteCallError.observe(this@CallRequestsActivity) { error ->
                utils.showError(error)
                // After a failed delete, the no-items layout is shown only when the list currently
                // holds nothing.
                if (requestedMeetingsList.value.isNullOrEmpty()) {
                    ViewUtils.show(findViewById<LinearLayout>(ViewIds.llNoItemError))
                }
            }
        }
    }

    private fun setupRV(meetings: List<RespFetchParentRequestedMeetings>) {
        findViewById<LinearLayout>(ViewIds.llNoItemError).apply {
            visibility = if (meetings.isEmpty()) View.VISIBLE else View.GONE
        }
        findViewById<RecyclerView>(ViewIds.rvCallRequests).apply {
            // The adapter is rebuilt on every emission, and the same meetings list is shared with
            // CallRequestsEventListeners.
            adapter = ParentCallRequestsAdapter(meetings, CallRequestsEventListeners(meetings, this@CallRequestsActivity))
        }
    }

    /**
     * Every DismissEvent refetches whatever its flag holds, but only while this activity is
     * registered between onStart and onStop.
     */
    @Subscribe
    fun onDismissEvent(event: DismissEvent) {
        callsViewModel.fetchRequestedMeetingsList()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because onResume follows onCreate, this is also the first fetch. Coming back from
     * UpcomingCallsActivity or CallStudentSearchActivity fetches the list again.
     */
    override fun onResume() {
        super.onResume()
        callsViewModel.fetchRequestedMeetingsList()
    }

    override fun onDestroy() {
        super.onDestroy()
        callsViewModel.disposeElements()
    }
}
