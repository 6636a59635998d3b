/*
 * Lists the parent's message threads and routes a tapped thread either to a reply dialog or to the
 * full thread screen. The list is fetched on every onResume. It is also fetched when a
 * DismissEvent with flag 1 arrives over EventBus, which this activity receives only between
 * onStart and onStop. Each emission of the thread list rebuilds the adapter and switches between
 * the empty-state layout and the list. The loader toggles the progress bar against the list, and
 * both new-message buttons open the same dialog fragment.
 */
package com.talnenia.parentmodule.ui.message.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchAllParentMessages
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.parent.messages.adapter.ParentMessageAdapter
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.message.fragment.NewParentMessageFragment
import com.talnenia.parentmodule.ui.message.fragment.ReplyParentMessageFragment
import com.talnenia.parentmodule.ui.message.viewmodel.ParentMessageViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentMessagesActivity : ParentModuleBaseActivity() {

    private val messageViewModel by viewModel<ParentMessageViewModel>()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_messages)

        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack)
            .setOnClickListener {
                super.onBackPressed()
            }

        findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text =
            "Messages"

        // Both buttons call openNewMessageFragment. setupRV hides btnNewMessage while there are no
        // threads.
        findViewById<MaterialButton>(R.id.btnNewMessage).setOnClickListener {
            openNewMessageFragment()
        }
        findViewById<MaterialButton>(R.id.btnSendMessage).setOnClickListener {
            openNewMessageFragment()
        }
    }

    private fun setupObservers() {
        messageViewModel.allMessagesList.observe(this) {
            // A null list is treated as empty, which shows the first-message layout.
            setupRV(it ?: emptyList())
        }
        messageViewModel.fetchAllMessagesLoader.observe(this) {
            findViewById<ProgressBar>(R.id.pbMessages).visibility =
                if (it) View.VISIBLE else View.GONE
            // The progress bar and the list are never visible at the same time.
            findViewById<RecyclerView>(R.id.rvMessages).visibility =
                if (it) View.GONE else View.VISIBLE
        }
        messageViewModel.fetchAllMessagesError.observe(this) {
            utils.showError(it)
        }
    }

    private fun setupRV(messagesList: List<RespFetchAllParentMessages>) {
        // With an empty list, llFirstMessage shows and btnNewMessage hides. Any rows reverse both.
        findViewById<LinearLayout>(R.id.llFirstMessage).visibility =
            if (messagesList.isEmpty()) View.VISIBLE else View.GONE
        findViewById<MaterialButton>(R.id.btnNewMessage).visibility =
            if (messagesList.isEmpty()) View.GONE else View.VISIBLE

        findViewById<RecyclerView>(R.id.rvMessages).adapter =
            ParentMessageAdapter(messagesList, object : DualEventListeners {
                // flag picks the action: 1 opens the reply dialog for that thread, 2 opens
                // ParentMessageThreadActivity, and other values do nothing. A missing id, name or
                // message becomes an empty string.
                override fun click(pos: Int, flag: Int) {
                    val threadId = messagesList[pos]._id ?: ""
                    val parentName = messagesList[pos].askedTo?.name ?: ""
                    val message = messagesList[pos].message ?: ""

                    when (flag) {
                        1 -> ReplyParentMessageFragment.newInstance(threadId, message, parentName)
                            .show(supportFragmentManager, "Reply Fragment")
                        2 -> startActivity(Intent(
                            this@ParentMessagesActivity,
                            ParentMessageThreadActivity::class.java
                        ).apply {
                            // is_report is not put, so the thread screen reads it as false. A null
                            // recipient id is stored as a null extra. The thread screen then skips
                            // it and keeps its receiverId empty, and an empty name there falls
                            // back to the "Messages" heading.
                            putExtra("thread_id", threadId)
                            putExtra("receiver_id", messagesList[pos].askedTo?._id)
                            putExtra("receiver_name", parentName)
                        })
                    }

                }
            })
    }

    private fun openNewMessageFragment() {
        NewParentMessageFragment.newInstance().show(supportFragmentManager, "New Message")
    }

    /**
     * Only flag 1 triggers a refetch; DismissEvents with other flags are ignored here.
     */
    @Subscribe
    fun onDismissEvent(event: DismissEvent) {
        if (event.flag == 1) {
            messageViewModel.fetchAllMessages()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so events posted while the activity is stopped never
        // reach it. The fetch in onResume covers the return.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // The list is refetched every time the screen returns to the foreground, including after
        // coming back from the thread screen.
        messageViewModel.fetchAllMessages()
    }

    override fun onDestroy() {
        super.onDestroy()
        messageViewModel.disposeElements()
    }

}
