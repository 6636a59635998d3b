/*
 * Shows the organisation's parents in a list, with loading, empty and error states all driven by
 * LiveData on BulkUploadParentsViewModel. onCreate sets up the toolbar, attaches the observers and
 * only then asks for the fetch, so the result arrives at an observer that is already listening.
 * While the activity is started, a DismissEvent on the default EventBus whose flag is 1 fetches
 * the list again. onDestroy ends the flow by calling disposeElements on the view model.
 */
package com.talnenia.connect.admin.views.parent.bulkupload.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.parent.RespFetchOrgParents
import com.talnenia.connect.admin.views.parent.bulkupload.adapter.ParentListAdapter
import com.talnenia.connect.admin.views.parent.bulkupload.viewmodel.BulkUploadParentsViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentsListActivity : AppCompatActivity() {
    private val parentsViewModel by viewModel<BulkUploadParentsViewModel>()
    private val utils by inject<Utils>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parents_list)
        setupUI()
        setupObservers()
        // Observers are attached before this call so that the emitted list, loader state or error
        // is rendered by setupRV and the other handlers.
        parentsViewModel.fetchOrgParents()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_parent_toolbar).apply {
            findViewById<TextView>(ViewIds.tvHeading).text = getString(R.string.parent_list)
            findViewById<ImageButton>(ViewIds.ibBack).setOnClickListener { onBackPressed() }
        }
    }

    private fun setupObservers() {
        parentsViewModel.apply {
            // A null emission is treated as an empty list, which shows the no-items layout and
            // builds an empty adapter.
            allParentsList.observe(this@ParentsListActivity) { parents ->
                setupRV(parents ?: emptyList())
            }
            // The progress bar and the list swap visibility: true hides the list and shows the
            // spinner, and false does the reverse.
            allParentsListLoader.observe(this@ParentsListActivity) { loading ->
                findViewById<ProgressBar>(ViewIds.pb).visibility = if (loading) View.VISIBLE else View.GONE
                findViewById<RecyclerView>(ViewIds.rvParents).visibility = if (loading) View.GONE else View.VISIBLE
            }
            allParentsListError.observe(this@ParentsListActivity) { error ->
                utils.showError(error)
            }
        }
    }

    private fun setupRV(parents: List<RespFetchOrgParents>) {
        findViewById<LinearLayout>(ViewIds.llNoItemError).apply {
            visibility = if (parents.isEmpty()) View.VISIBLE else View.GONE
        }
        findViewById<RecyclerView>(ViewIds.rvParents).apply {
            // A new adapter is built for each emitted list rather than updating the existing one,
            // and the same list goes to ParentsEventListeners along with this activity.
            adapter = ParentListAdapter(parents, ParentsEventListeners(parents, this@ParentsListActivity))
        }
    }

    /**
     * Only flag 1 refetches and any other flag value is ignored; with no threadMode given,
     * EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    fun onMessageEvent(event: DismissEvent) {
        if (event.flag == 1) {
            parentsViewModel.fetchOrgParents()
        }
    }

    override fun onStart() {
        super.onStart()
        // The bus holds this activity only between onStart and onStop, so events posted while it
        // is stopped are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        parentsViewModel.disposeElements()
    }
}
