/*
 * Shows one parent message thread and sends messages into it through ParentMessageViewModel.
 * onCreate reads the thread id, receiver and flags from intent extras, then setupUI wires the
 * back, send and refresh buttons and setupObservers reacts to the view model's results. Each
 * successful reply or new message triggers a refetch of the thread. Each fetched thread is rebuilt
 * by setupRV with the opening message first and its replies after it. threadId and
 * isNewConversation are shared between the send handler and the observers, which update them once
 * a new conversation is created.
 */
package com.talnenia.connect.admin.views.parent.messages.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.model.parent.RespFetchParentMessageThread
import com.talnenia.connect.admin.views.parent.messages.adapter.ParentMessageThreadAdapter
import com.talnenia.connect.admin.views.parent.messages.viewmodel.ParentMessageViewModel
import com.talnenia.connect.utils.Utils

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentMessageThreadActivity : AppCompatActivity() {

    private val messageViewModel by viewModel<ParentMessageViewModel>()

    private val utils by inject<Utils>()

    /**
     * Set from the thread_id extra or from the id returned when a new conversation is created, and
     * used by every fetch and reply.
     */
    private var threadId = ""

    private var receiverId = ""

    private var receiverName = ""

    /**
     * Chooses between starting a conversation and replying; it is cleared once creation succeeds.
     */
    private var isNewConversation = false

    private var isReport = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_thread)

        isReport = intent.getBooleanExtra("is_report", false)

        // Without a thread_id extra, no initial fetch runs and threadId keeps its empty initial
        // value.
        intent.getStringExtra("thread_id")?.let { messageId ->
            // fetch message
            threadId = messageId
            messageViewModel.fetchMessageThread(threadId, isReport)
        }

        intent.getStringExtra("receiver_id")?.let {
            receiverId = it
        }

        // The heading is only changed when this extra exists, and a blank name falls back to the
        // text Messages.
        intent.getStringExtra("receiver_name")?.let { name ->
            receiverName = name
            val toolbar = findViewById<View>(ViewIds.admin_parent_toolbar)
            val heading = toolbar.findViewById<TextView>(ViewIds.tvHeading)
            heading.text = if (name.isBlank()) "Messages" else name
        }

        isNewConversation = intent.getBooleanExtra("is_new_conversation", false)

        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        val toolbar = findViewById<View>(ViewIds.admin_parent_toolbar)
        toolbar.findViewById<ImageButton>(ViewIds.ibBack).setOnClickListener {
            super.onBackPressed()
        }

        findViewById<FloatingActionButton>(ViewIds.fabSend).setOnClickListener {
            val message = findViewById<TextInputEditText>(ViewIds.etMessage).text.toString()

            // Blank input sends nothing; otherwise the field is cleared right after the request is
            // dispatched, before any result arrives.
            if (!message.isBlank()) {
                if (isNewConversation) {
                    messageViewModel.createNewMessage(message, receiverId)
                } else {
                    messageViewModel.replyToMessage(threadId, message)
                }
                findViewById<TextInputEditText>(ViewIds.etMessage).setText("")
            }
        }

        findViewById<ImageButton>(ViewIds.ibRefresh).setOnClickListener {
            messageViewModel.fetchMessageThread(threadId, isReport)
        }
    }

    private fun setupObservers() {
        // The thread's own message is not part of replies, so it is wrapped as a Reply from
        // askedBy and put at index 0, which gives the list at least one item.
        messageViewModel.fetchMessageThreadResponse.observe(this) { messageThread ->
            val list = arrayListOf<RespFetchParentMessageThread.Reply>()
            val message = messageThread.message
            val repliedBy = RespFetchParentMessageThread.Reply.RepliedBy(
                messageThread.askedBy?._id,
                messageThread.askedBy?.name,
                messageThread.askedBy?.phone
            )
            list.add(
                RespFetchParentMessageThread.Reply(
                    "",
                    repliedBy,
                    message
                )
            )

            messageThread.replies?.let { list.addAll(it) }
            setupRV(list)
        }

        // The refresh button is hidden while a fetch runs, so it cannot be tapped again until the
        // loader turns off.
        messageViewModel.fetchMessageThreadLoader.observe(this) { loader ->
            findViewById<ProgressBar>(ViewIds.pbThread).visibility =
                if (loader) View.VISIBLE else View.GONE
            findViewById<ImageButton>(ViewIds.ibRefresh).visibility =
                if (loader) View.GONE else View.VISIBLE
        }

        messageViewModel.fetchMessageThreadError.observe(this) { error ->
            utils.showError(error)
        }

        messageViewModel.replyToMessageResponse.observe(this) {
            messageViewModel.fetchMessageThread(threadId, isReport)
        }

        messageViewModel.replyToMessageError.observe(this) { error ->
            utils.showError(error)
        }

        // After creation, later sends go through replyToMessage on the returned id; a missing id
        // leaves threadId empty.
        messageViewModel.createNewMessageResponse.observe(this) { response ->
            isNewConversation = false
            threadId = response.messageId ?: ""
            messageViewModel.fetchMessageThread(threadId, isReport)
        }

        // Unlike the fetch loader, this only toggles the progress bar and leaves the refresh
        // button as it is.
        messageViewModel.createNewMessageLoader.observe(this) { loader ->
            findViewById<ProgressBar>(ViewIds.pbThread).visibility =
                if (loader) View.VISIBLE else View.GONE
        }

        messageViewModel.createNewMessageError.observe(this) { error ->
            utils.showError(error)
        }
    }

    private fun setupRV(list: List<RespFetchParentMessageThread.Reply>) {
        findViewById<RecyclerView>(ViewIds.rvMessages).adapter = ParentMessageThreadAdapter(list)
        // The list always holds the opening message, so the index is never negative; with two
        // replies the size is 3 and the view scrolls to index 2, the newest entry.
        findViewById<RecyclerView>(ViewIds.rvMessages).scrollToPosition(list.size - 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy, including configuration changes, because isFinishing is not
        // checked.
        messageViewModel.disposeElements()
    }
}
