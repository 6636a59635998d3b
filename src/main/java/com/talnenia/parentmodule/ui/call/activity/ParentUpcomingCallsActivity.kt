/*
 * Lists a parent's accepted upcoming calls and starts a Zoom call when one is tapped. The view
 * model supplies the list, loading flags and errors as observed data. A reload happens in onResume
 * and on each DismissEvent from the event bus. Tapping a row stores that meeting's number,
 * password and id in fields, then asks the view model for Zoom tokens. When the token response
 * arrives, its observer decrypts the tokens and launches ZoomCallActivity with the stored fields,
 * so those fields must be set before the response is delivered.
 */
package com.talnenia.parentmodule.ui.call.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchAllScheduledMeetings
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.zoom.CryptLib
import com.talnenia.connect.zoom.ZoomCallActivity
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.call.adapter.ParentUpcomingCallsAdapter
import com.talnenia.parentmodule.ui.call.fragment.ParentRequestCallFragment
import com.talnenia.parentmodule.ui.call.viewmodel.ParentCallsViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentUpcomingCallsActivity : ParentModuleBaseActivity() {
    private val callsViewModel by viewModel<ParentCallsViewModel>()
    private val utils by inject<Utils>()

    /**
     * These three fields are set from the tapped row in setupRV and read later by the token
     * observer; they stay empty until a row is tapped.
     */
    private var meetingNumber = ""
    private var password = ""
    private var zoomMeetingId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_upcoming_calls)
        setupUI()
        setupObservers()
    }

    private fun setupUI(){
        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack)
            .setOnClickListener { super.onBackPressed() }
        findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text = getString(com.chirm.connect.R.string.call_requests)
        findViewById<MaterialButton>(R.id.btnRequestCall).setOnClickListener {
            ParentRequestCallFragment.newInstance().show(supportFragmentManager, "Request call")
        }
        // This button and the toolbar back button both return to the previous screen rather than
        // opening a new one.
        findViewById<MaterialButton>(R.id.btnScheduledCalls).setOnClickListener {
            super.onBackPressed()
        }
    }

    private fun setupObservers(){
        // A null list is treated as empty, so the empty-state layout is shown instead.
        callsViewModel.acceptedCalls.observe(this){ setupRV(it?: emptyList()) }
        // The spinner and the list are toggled in opposite directions, so the list stays hidden
        // while a fetch runs.
        callsViewModel.fetchCallsLoader.observe(this){ findViewById<ProgressBar>(R.id.pb).isVisible = it; findViewById<RecyclerView>(R.id.rvUpcomingCalls).isGone = it }
        callsViewModel.fetchCallsError.observe(this){ utils.showError(it) }
        callsViewModel.zoomTokensResponse.observe(this){ username ->
            val cryptLib = CryptLib()
            // Both tokens go through the same decryption call with the same key, and a null token
            // is passed in as an empty string.
            val tokenA = cryptLib.decryptCipherTextWithRandomIV(username.tokenA?:"", "ZOOM_KEY_PLACEHOLDER")
            val tokenS = cryptLib.decryptCipherTextWithRandomIV(username.tokenS?:"", "ZOOM_KEY_PLACEHOLDER")
            val intent = Intent(this, ZoomCallActivity::class.java)
            intent.putExtra("apikey", tokenA)
            intent.putExtra("secretkey", tokenS)
            intent.putExtra("meetingno", meetingNumber)
            intent.putExtra("password", password)
            intent.putExtra("zoomMeetingId", zoomMeetingId)
            // Calls started from this screen are always marked as not recurring.
            intent.putExtra("recurring", false)
            startActivity(intent)
        }
        callsViewModel.zoomTokensLoader.observe(this){ findViewById<ProgressBar>(R.id.pbJoin).isVisible = it}
        callsViewModel.zoomTokensError.observe(this){ utils.showError(it) }
    }

    private fun setupRV(list: List<RespFetchAllScheduledMeetings>) {
        findViewById<LinearLayout>(R.id.llNoItemError).isVisible = list.isEmpty()
        // A new adapter is built for each list emission, and the listener captures that same list,
        // so pos indexes the rows the adapter was given; flag is ignored.
        val adapter = ParentUpcomingCallsAdapter(list, object : DualEventListeners{
            override fun click(pos: Int, flag: Int) {
                meetingNumber = list[pos].meetingNumber?:""
                password = list[pos].password?:""
                // A null id becomes an empty string, which is then sent as the token request key.
                zoomMeetingId = list[pos]._id?:""
                callsViewModel.fetchZoomTokens(zoomMeetingId)
            }
        })
        findViewById<RecyclerView>(R.id.rvUpcomingCalls).adapter = adapter
    }

    /**
     * Events are received only while the activity is registered, between onStart and onStop.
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
        // The list is refetched each time the screen returns to the foreground, for example after
        // ZoomCallActivity closes.
        callsViewModel.fetchParentCalls()
    }

    override fun onDestroy() {
        super.onDestroy()
        callsViewModel.disposeElements()
    }
}
