/*
 * Shows the organization's events as a vertical list. onCreate asks the injected QuizViewModel to
 * load events, then observes its eventData, and each list it emits is handed to setEventsRv. The
 * activity does not load the list itself.
 */
package com.talnenia.connect.views.events

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.event.ReqViewEvents
import com.talnenia.connect.model.events.RespEvents
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.dashboard.QuizViewModel
import com.talnenia.connect.views.events.adapter.EventsAdapter
import kotlinx.android.synthetic.main.activity_events.*
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventsActivity : AppCompatActivity() {

    val userService = ApiUtils.getUserService()
    private val practiceViewModel: QuizViewModel by inject()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)
        tvToolbarHeading.text = "Events"
        // The load is requested before the observer is attached; the observer is bound to this
        // activity's lifecycle, so it gets results only while the activity is started.
        practiceViewModel.getEventsCall()

        practiceViewModel.eventData.observe(this) {
            // The !! makes a null emission throw here, so only non-null lists may be posted to
            // eventData.
            setEventsRv(it!!)
        }
    }

    fun fetchEvents() {
        val token = "Bearer " + Prefs.getString("token", " ")
        val body = ReqViewEvents()
        body.orgId = Prefs.getString("my_organization", "")
        userService.viewEvents(token, body).enqueue(object : Callback<List<RespEvents>> {
            override fun onResponse(call: Call<List<RespEvents>>, response: Response<List<RespEvents>>) {
            }

            override fun onFailure(call: Call<List<RespEvents>>, t: Throwable) {
            }
        })
    }

    /**
     * Each call builds a new layout manager and adapter, so every emission replaces the whole list
     * rather than updating rows in place.
     */
    fun setEventsRv(list: List<RespEvents>) {
        rvStudentEvents.layoutManager = LinearLayoutManager(this)
        rvStudentEvents.adapter = EventsAdapter(this, list)
    }
}
