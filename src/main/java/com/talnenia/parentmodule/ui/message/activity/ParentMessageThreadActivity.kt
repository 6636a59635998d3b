/*
 * Shows one message thread. It reads the thread id, the report flag and the receiver name from the
 * launching intent, then asks the shared view model to load the thread. The view model's
 * observables drive the screen: each thread response rebuilds the list, the loader swaps a
 * progress bar for the refresh button, and errors go to the injected utils. A sent reply is never
 * appended locally; its response starts a fresh fetch, so the list changes only when the thread is
 * reloaded.
 */
package com.talnenia.parentmodule.ui.message.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.model.parent.RespFetchParentMessageThread
import com.talnenia.connect.admin.views.parent.messages.adapter.ParentMessageThreadAdapter
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.message.viewmodel.ParentMessageViewModel
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentMessageThreadActivity : ParentModuleBaseActivity() {

    private val messageViewModel by viewModel<ParentMessageViewModel>()
    private val utils: Utils by inject()

    /**
     * These are filled from intent extras in onCreate and keep their defaults when an extra is
     * absent; threadId is reused by every later fetch and reply.
     */
    private var isReport = false
    private var receiverId = ""
    private var receiverName = ""
    private var threadId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_message_thread)

        isReport = intent.getBooleanExtra("is_report", false)

        // The first fetch starts only when a thread id was supplied. The observers are attached
        // afterwards, in setupObservers.
        intent.getStringExtra("thread_id")?.let {
            threadId = it
            messageViewModel.fetchMessageThread(threadId, isReport)
        }

        intent.getStringExtra("receiver_id")?.let { receiverId = it }

        intent.getStringExtra("receiver_name")?.let {
            receiverName = it
            // A blank name falls back to the generic heading. The list screen passes an empty
            // string when the recipient's name is missing.
            findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text =
                if (it.isNotBlank()) it else "Messages"
        }

        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack)
            .setOnClickListener {
                super.onBackPressed()
            }

        findViewById<FloatingActionButton>(R.id.fabSend).setOnClickListener {
            val reply = findViewById<TextInputEditText>(R.id.etMessage).text.toString()
            // Whitespace-only input is ignored. The field is cleared as soon as the request is
            // made, before any response arrives.
            if (reply.isNotBlank()) {
                messageViewModel.replyToMessage(threadId, reply)
                findViewById<TextInputEditText>(R.id.etMessage).setText("")
            }
        }

        findViewById<ImageButton>(R.id.ibRefresh).setOnClickListener {
            messageViewModel.fetchMessageThread(threadId, isReport)
        }
    }

    private fun setupObservers() {
        messageViewModel.fetchMessageThreadResponse.observe(this) {
            val messageList = arrayListOf<RespFetchParentMessageThread.Reply>()
            // The original question is shown as the first entry of the thread
            messageList.add(
                RespFetchParentMessageThread.Reply(
                    "",
                    RespFetchParentMessageThread.Reply.RepliedBy(
                        it.askedBy?._id,
                        it.askedBy?.name,
                        it.askedBy?.phone
                    ),
                    it.message
                )
            )
            // Replies follow the question in the order received. A null reply list leaves only the
            // question, so the list is never empty.
            it.replies?.let { list ->
                messageList.addAll(list)
            }

            setupRV(messageList)
        }
        // While loading is true, the progress bar shows and the refresh button hides, so refresh
        // cannot be tapped mid-fetch.
        messageViewModel.fetchMessageThreadLoader.observe(this) {
            findViewById<ProgressBar>(R.id.pbThread).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<ImageButton>(R.id.ibRefresh).visibility =
                if (it) View.GONE else View.VISIBLE
        }
        messageViewModel.fetchMessageThreadError.observe(this) {
            utils.showError(it)
        }

        // A successful reply is shown by reloading the whole thread with the same id and report
        // flag.
        messageViewModel.replyToMessageResponse.observe(this) {
            messageViewModel.fetchMessageThread(threadId, isReport)
        }
        messageViewModel.replyToMessageError.observe(this) {
            utils.showError(it)
        }
    }

    /**
     * Every response installs a new adapter, then jumps to the newest entry. For example, a
     * question with 2 replies gives size 3, so it scrolls to index 2. size - 1 is never negative
     * because the question entry is always present.
     */
    private fun setupRV(messageList: List<RespFetchParentMessageThread.Reply>) {
        findViewById<RecyclerView>(R.id.rvMessages).adapter =
            ParentMessageThreadAdapter(messageList)

        findViewById<RecyclerView>(R.id.rvMessages).scrollToPosition(messageList.size - 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        messageViewModel.disposeElements()
    }

}
