/*
 * Shows the parent's message threads and lets the user start a new one. The view model is asked
 * for messages on every resume, and again when a DismissEvent with flag 1 arrives while the
 * activity is started. Three observed streams drive the screen: the list rebuilds the adapter and
 * the empty state, the loader swaps the progress bar and list, and errors go to Utils.showError.
 * EventBus registration is tied to onStart and onStop, so events only reach onDismissEvent between
 * those calls.
 */
package com.talnenia.connect.admin.views.parent.messages.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchAllParentMessages
import com.talnenia.connect.admin.views.parent.messages.adapter.ParentMessageAdapter
import com.talnenia.connect.admin.views.parent.messages.viewmodel.ParentMessageViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentMessagesActivity: AppCompatActivity() {

    private val messageViewModel by viewModel<ParentMessageViewModel>()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_messages)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_parent_toolbar).apply {
            // Inside apply the receiver is the toolbar View, so this lookup searches only within
            // the toolbar.
            findViewById<ImageButton>(ViewIds.ibBack).setOnClickListener {
                // Calls the activity superclass's back handling directly, not an override in this
                // class.
                super.onBackPressed()
            }
            findViewById<TextView>(ViewIds.tvHeading).text = getString(R.string.messages)
        }
        // Both this button and btnNewMessage open the same student search screen; setupRV controls
        // which one the user can see.
        findViewById<MaterialButton>(ViewIds.btnSendMessage).setOnClickListener {
            startActivity(Intent(this, MessageStudentSearchActivity::class.java))
        }
        findViewById<MaterialButton>(ViewIds.btnNewMessage).setOnClickListener {
            startActivity(Intent(this, MessageStudentSearchActivity::class.java))
        }
    }

    private fun setupObservers() {
        messageViewModel.apply {
            // A null list is treated as empty, which shows the first-message prompt.
            allMessagesList.observe(this@ParentMessagesActivity, Observer { allMessagesList ->
                setupRV(allMessagesList ?: emptyList())
            })
            fetchAllMessagesLoader.observe(this@ParentMessagesActivity, Observer { aBoolean ->
                findViewById<ProgressBar>(ViewIds.pbMessages).visibility = if (aBoolean) View.VISIBLE else View.GONE
                // When loading ends this makes the list visible, even if it is empty; setupRV
                // hides it again once the list value arrives.
                findViewById<RecyclerView>(ViewIds.rvMessages).visibility = if (aBoolean) View.GONE else View.VISIBLE
            })
            fetchAllMessagesError.observe(this@ParentMessagesActivity, Observer { error ->
                utils.showError(error)
            })
        }
    }

    private fun setupRV(result: List<RespFetchAllParentMessages>) {
        // Example: with zero messages, the first-message layout shows and both btnNewMessage and
        // the list are hidden. With one or more messages, the reverse holds.
        findViewById<LinearLayout>(ViewIds.llFirstMessage).visibility = if (result.isEmpty()) View.VISIBLE else View.GONE
        findViewById<MaterialButton>(ViewIds.btnNewMessage).visibility = if (result.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(ViewIds.rvMessages).visibility = if (result.isEmpty()) View.GONE else View.VISIBLE
        // Each update builds a new adapter instead of updating the old one, and the listeners get
        // the same list as the adapter.
        findViewById<RecyclerView>(ViewIds.rvMessages).adapter = ParentMessageAdapter(result, ParentMessageListeners(result, this))
    }

    @Subscribe
    fun onDismissEvent(dismissEvent: DismissEvent) {
        // Only flag 1 triggers a reload; any other flag is ignored here.
        when(dismissEvent.flag) {
            1 -> {
                messageViewModel.fetchAllMessages()
            }
        }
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
        // Fetching in onResume refreshes the list each time the user returns from the search
        // screen.
        messageViewModel.fetchAllMessages()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view model's pending work once the activity is gone.
        messageViewModel.disposeElements()
    }
}
