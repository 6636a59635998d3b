/*
 * Shows the parent's pending call requests and lets the parent accept or decline each one, open a
 * request dialog, or move to upcoming calls. onCreate wires the views and then subscribes to the
 * ParentCallsViewModel LiveData. onResume triggers the fetch, and its results flow back through
 * those observers into a new adapter. A meeting response or a DismissEvent on the EventBus also
 * triggers a refetch, so the list is rebuilt after each change. The view model's disposeElements
 * is called when the activity is destroyed.
 */
package com.talnenia.parentmodule.ui.call.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchAllScheduledMeetings
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.call.adapter.ParentScheduledCallsAdapter
import com.talnenia.parentmodule.ui.call.fragment.ParentRequestCallFragment
import com.talnenia.parentmodule.ui.call.viewmodel.ParentCallsViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentScheduledCallsActivity : ParentModuleBaseActivity() {

    private val callsViewModel: ParentCallsViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_scheduled_calls)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        with(findViewById<View>(R.id.parent_toolbar)) {
            // Here super is the activity's superclass, so the back button goes straight to the
            // inherited back handling.
            this.findViewById<ImageButton>(R.id.ibBack).setOnClickListener {
                super.onBackPressed()
            }
        }
        with(findViewById<View>(R.id.parent_toolbar)) {
            this.findViewById<TextView>(R.id.tvHeading).text =
                this@ParentScheduledCallsActivity.getString(com.chirm.connect.R.string.call_requests)
        }
        findViewById<MaterialButton>(R.id.btnRequestCall).setOnClickListener {
            ParentRequestCallFragment.newInstance().show(supportFragmentManager, "Request call")
        }
        findViewById<MaterialButton>(R.id.btnUpcomingCalls).setOnClickListener {
            startActivity(Intent(this, ParentUpcomingCallsActivity::class.java))
        }
    }

    private fun setupObservers() {
        // A null list is shown as empty, which reveals the no-items message.
        callsViewModel.pendingCalls.observe(this) { list ->
            setupRV(list ?: emptyList())
        }
        // While loading, the list is hidden and the spinner is shown; when loading ends the two
        // swap back.
        callsViewModel.fetchCallsLoader.observe(this) { b ->
            findViewById<ProgressBar>(R.id.pb).visibility = if (b) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(R.id.rvScheduledCalls).visibility =
                if (b) View.GONE else View.VISIBLE
        }
        callsViewModel.fetchCallsError.observe(this) { s -> utils.showError(s) }
        // After an accept or decline response arrives, the list is fetched again so it reflects
        // the answer. The server message is then shown, or an empty message if it is null.
        callsViewModel.respondToMeetingResponse.observe(this) { call ->
            callsViewModel.fetchParentCalls()
            utils.showMessage(call.message ?: "")
        }
        callsViewModel.respondToMeetingLoader.observe(this) { b ->
            findViewById<ProgressBar>(R.id.pbResponse).visibility =
                if (b) View.VISIBLE else View.GONE
        }
        callsViewModel.respondToMeetingError.observe(this) { s -> utils.showError(s) }
    }

    private fun setupRV(list: List<RespFetchAllScheduledMeetings>) {
        findViewById<LinearLayout>(R.id.llNoItemError).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        // A fresh adapter is created on each emission and captures this list, so click positions
        // index the same data the rows were drawn from.
        findViewById<RecyclerView>(R.id.rvScheduledCalls).adapter =
            ParentScheduledCallsAdapter(list, object : DualEventListeners {
                // flag 1 declines the meeting, flag 2 accepts it
                override fun click(pos: Int, flag: Int) {
                    // Any other flag value is ignored, and a null id is sent as an empty string.
                    when (flag) {
                        1 -> {
                            callsViewModel.respondToMeeting(list[pos]._id ?: "", false)
                        }
                        2 -> {
                            callsViewModel.respondToMeeting(list[pos]._id ?: "", true)
                        }
                    }
                }
            })
    }

    /**
     * This is delivered only between onStart and onStop, while the activity is registered, and
     * each dismiss event triggers a refetch.
     */
    @Subscribe
    fun onDismissEvent(event: DismissEvent) {
        callsViewModel.fetchParentCalls()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate refreshes the list every time the activity returns
        // to the foreground, such as when coming back from upcoming calls.
        callsViewModel.fetchParentCalls()
    }

    override fun onDestroy() {
        super.onDestroy()
        callsViewModel.disposeElements()
    }
}
