/*
 * Lists events from EventsViewModel and fetches them again on each resume, so an event created in
 * CreateAdminEventActivity appears on return. Each new list replaces the adapter. A row tap opens
 * AdminEventDetailFragment for that event, with a listener that fetches the list again. View-model
 * requests are disposed when the activity is destroyed.
 */
package com.talnenia.connect.admin.views.events.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.event.RespViewEvents
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.events.adapter.AdminEventsAdapter
import com.talnenia.connect.admin.views.events.fragment.AdminEventDetailFragment
import com.talnenia.connect.admin.views.events.viewmodel.EventsViewModel
import com.talnenia.connect.utils.Utils
import com.connect.talnenia.R.id as ViewIds
import org.koin.android.ext.android.inject

/** The organisation's events: a tap shows one (where it can be deleted), the button creates a new one. */
class AdminEventsActivity : AppCompatActivity() {

    private val eventsViewModel: EventsViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_events)
        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Events"
        // A tap anywhere on the toolbar view goes back.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }
        findViewById<MaterialButton>(ViewIds.btnCreateEvent).setOnClickListener {
            startActivity(Intent(this, CreateAdminEventActivity::class.java))
        }
        findViewById<RecyclerView>(ViewIds.rvAdminEvents).layoutManager = LinearLayoutManager(this)
        // A null list counts as empty, which shows the no-events placeholder.
        eventsViewModel.eventsList().observe(this) { showEvents(it ?: emptyList()) }
        eventsViewModel.eventError().observe(this) { utils.showError(it) }
    }

    override fun onResume() {
        super.onResume()
        eventsViewModel.fetchEvents()
    }

    private fun showEvents(events: List<RespViewEvents>) {
        findViewById<LinearLayout>(ViewIds.llNoEvents).visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(ViewIds.rvAdminEvents).adapter = AdminEventsAdapter(this, events, object : EventListeners {
            // pos indexes the list captured for this adapter.
            override fun click(pos: Int) {
                AdminEventDetailFragment(events[pos], object : EventListeners {
                    // Whenever the detail sheet calls back, the events are fetched again, and the
                    // pos it passes is ignored.
                    override fun click(pos: Int) {
                        eventsViewModel.fetchEvents()
                    }
                }).show(supportFragmentManager, "Event")
            }
        })
    }

    /**
     * Calls disposeElements on every destroy of the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        eventsViewModel.disposeElements()
    }
}
