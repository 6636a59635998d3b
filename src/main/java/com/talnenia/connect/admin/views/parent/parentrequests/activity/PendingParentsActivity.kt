/*
 * Shows an admin screen of pending parent requests, driven entirely by LiveData from
 * PendingParentsViewModel. onCreate sets up the toolbar and registers observers, and onResume asks
 * the view model to fetch the requests. The observers then react: a loader flag swaps the progress
 * bar and the list, and an empty list or a fetch error reveals the no-items panel. Approve and
 * reject outcomes appear as messages or errors through Utils. onDestroy tells the view model to
 * dispose its elements.
 */
package com.talnenia.connect.admin.views.parent.parentrequests.activity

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
import com.talnenia.connect.admin.model.parent.RespFetchParentPendingRequests
import com.talnenia.connect.admin.views.parent.parentrequests.viewmodel.PendingParentsViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.connect.talnenia.R.id as ViewIds
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class PendingParentsActivity : AppCompatActivity() {

    private val pendingParentsViewModel: PendingParentsViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending_parents)
        setupUI()
        setupObservers()
    }

    private fun setupUI(){
        val toolbar = findViewById<View>(ViewIds.admin_parent_toolbar)
        val ibBack = toolbar.findViewById<ImageButton>(ViewIds.ibBack)
        // The toolbar's back button behaves like the system back action.
        ibBack.setOnClickListener {
            super.onBackPressed()
        }
        val tvHeading = toolbar.findViewById<TextView>(ViewIds.tvHeading)
        tvHeading.text = getString(R.string.pending_requests)

    }

    private fun setupObservers(){
        // Observers are tied to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        pendingParentsViewModel.pendingRequestsList.observe(this, Observer {
            // A null list is treated as empty, which shows the no-items panel.
            setupRV(it ?: emptyList())
        })
        pendingParentsViewModel.pendingRequestsLoader.observe(this, Observer {
            val pbRequests = findViewById<ProgressBar>(ViewIds.pbRequests)
            // While loading is true, the progress bar shows and the list is hidden; false reverses
            // both.
            pbRequests.visibility = if (it) View.VISIBLE else View.GONE
            val rvRequests = findViewById<RecyclerView>(ViewIds.rvRequests)
            rvRequests.visibility = if (it) View.GONE else View.VISIBLE
        })
        pendingParentsViewModel.pendingRequestsError.observe(this, Observer {
            utils.showError(it)
            val llNoItemError = findViewById<LinearLayout>(ViewIds.llNoItemError)
            // The panel stays visible after an error until a non-empty list arrives and setupRV
            // hides it.
            ViewUtils.show(llNoItemError)
        })
        pendingParentsViewModel.approvePendingRequestResponse.observe(this, Observer {
            // A response without a message shows an empty string.
            utils.showMessage(it.message ?: "")
        })
        pendingParentsViewModel.approvePendingRequestError.observe(this, Observer {
            utils.showError(it)
        })
        pendingParentsViewModel.rejectPendingRequestResponse.observe(this, Observer {
            utils.showMessage(it.message ?: "")
        })
        pendingParentsViewModel.rejectPendingRequestError.observe(this, Observer {
            utils.showError(it)
        })
    }

    private fun setupRV(list : List<RespFetchParentPendingRequests>){
        val llNoItemError = findViewById<LinearLayout>(ViewIds.llNoItemError)
        llNoItemError.visibility = if(list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate reloads the requests each time the screen returns
        // to the foreground.
        pendingParentsViewModel.fetchParentPendingRequests()
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingParentsViewModel.disposeElements()
    }
}
