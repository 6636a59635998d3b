/*
 * Lists the reports sent about the selected student and opens the chosen one in the thread screen.
 * onCreate sets up the toolbar and then observes three LiveData of ParentMessageViewModel: the
 * list, a loading flag and an error text. Only after that does it start fetchReceivedReports. Each
 * delivered list rebuilds the adapter and toggles the empty-state view. onDestroy clears the
 * ViewModel's running requests.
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
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.parent.messages.adapter.ParentMessageAdapter
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.message.viewmodel.ParentMessageViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/** Reports the institute sent about the selected student; a report opens as a thread (is_report). */
class ParentReceivedReportsActivity : ParentModuleBaseActivity() {

    private val messageViewModel: ParentMessageViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_received_reports)

        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text = getString(R.string.reports)

        // Every delivery replaces the adapter, and the click handler captures this same list, so a
        // tapped position always indexes the list on screen.
        messageViewModel.allMessagesList.observe(this) { list ->
            findViewById<LinearLayout>(R.id.llNoItemError).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(R.id.rvMessages).adapter = ParentMessageAdapter(list, object : DualEventListeners {
                override fun click(pos: Int, flag: Int) {
                    startActivity(Intent(this@ParentReceivedReportsActivity, ParentMessageThreadActivity::class.java).apply {
                        // The thread screen reads these extras by key; this flag marks the thread
                        // as a report rather than an ordinary message.
                        putExtra("is_report", true)
                        // A missing thread id is sent as an empty string, while receiver_id has no
                        // fallback and may be null.
                        putExtra("thread_id", list[pos]._id ?: "")
                        putExtra("receiver_id", list[pos].askedBy?._id)
                        putExtra("receiver_name", list[pos].askedBy?.name ?: "")
                    })
                }
            })
        }
        messageViewModel.fetchAllMessagesLoader.observe(this) {
            findViewById<ProgressBar>(R.id.pb).visibility = if (it) View.VISIBLE else View.GONE
        }
        // Errors are shown through the injected Utils; the list and loader observers are not reset
        // on error.
        messageViewModel.fetchAllMessagesError.observe(this) { utils.showError(it) }

        // The fetch starts only after all observers are attached. Results are posted from the load
        // callback, and LiveData hands them to these observers while the activity is started.
        messageViewModel.fetchReceivedReports()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also runs when the activity is recreated, for example on rotation, so an unfinished
        // fetch is dropped and the new onCreate fetches again.
        messageViewModel.disposeElements()
    }
}
