/*
 * Shows a list of fee transactions for the date range passed in the launching intent. onCreate
 * reads that range, sets up the toolbar, asks the injected view model to fetch transactions with 0
 * as the second argument, then observes its error, loader and response LiveData. Each response
 * either fills the RecyclerView or shows the empty-state view. onDestroy calls the view model's
 * disposeElements.
 */
package com.talnenia.connect.admin.views.feedashboard.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.feedashboard.adapter.LatestTransactionsAdapter
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

class LatestTransactionListActivity : AppCompatActivity() {

    private val feeDashboardViewModel: FeeDashboardViewModel by inject()
    /**
     * Stays as the empty string when the intent has no "date_range" extra, and is then passed to
     * the fetch unchanged.
     */
    private var dateRange: String = ""
    private val utils: Utils by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_latest_transaction_list)

        intent.getStringExtra("date_range")?.let {
            dateRange = it
        }

        setupUI()
        // The fetch starts before the observers below are attached; LiveData hands the latest
        // value to an observer once the activity is started, so an early result still arrives.
        feeDashboardViewModel.getFeeTransactions(dateRange, 0)
        feeDashboardViewModel.feeError.observe(this) {
            utils.showError(it)
        }
        feeDashboardViewModel.feeLoader.observe(this, {
            if (it) {
                ViewUtils.show(findViewById(ViewIds.pbTransactions))
            } else {
                ViewUtils.hide(findViewById(ViewIds.pbTransactions))
            }
        })

        feeDashboardViewModel.fetchFeeTransactionsResponse().observe(this) {
            // A null latestTransactions is treated as an empty list, so it shows the empty-state
            // view.
            setupRV(it.latestTransactions ?: emptyList())
        }

    }
    private fun setupUI() {
        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            getString(R.string.transaction_history)

        // A tap anywhere on the toolbar acts as back, not only on an icon.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }
    }

    private fun setupRV(list: List<RespFetchFeeTransactions.LatestTransaction>) {
        if (list.isEmpty()) {
            ViewUtils.show(findViewById(ViewIds.llNoItemError))
            ViewUtils.hide(findViewById(ViewIds.rvTransactions))
        } else {
            ViewUtils.hide(findViewById(ViewIds.llNoItemError))
            ViewUtils.show(findViewById(ViewIds.rvTransactions))
            // Each response builds a new layout manager and adapter instead of updating the
            // existing adapter.
            findViewById<RecyclerView>(ViewIds.rvTransactions).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(ViewIds.rvTransactions).adapter =
                LatestTransactionsAdapter(this, list, object : EventListeners {
                    // Only forwards to the interface's own implementation, so clicks add nothing
                    // here.
                    override fun onPositiveClicked(response: String?) {
                        super.onPositiveClicked(response)
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including one caused by a configuration change.
        feeDashboardViewModel.disposeElements()
    }
}
