/*
 * Shows the organization's revenue transactions in a list. onCreate asks the injected
 * RevenueViewModel for the data, then observes three of its streams. The response fills the
 * RecyclerView or shows the empty-state view. The loader flag toggles the progress bar. An error
 * shows the empty-state view together with an error message. onDestroy calls disposeElements on
 * the view model when the activity ends.
 */
package com.talnenia.connect.admin.views.main.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.revenue.RespRevenueTop
import com.talnenia.connect.admin.views.main.adapter.RevenueTransactionAdapter
import com.talnenia.connect.admin.views.main.viewmodel.RevenueViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

class TransactionsListActivity : AppCompatActivity() {

    private val revenueViewModel: RevenueViewModel by inject()
    private val utils : Utils by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transactions_list)

        callTransactionHistoryAPI()
        setupUI()

        revenueViewModel.revenueTopResponse().observe(this) {
            // A null transactions field is treated as an empty list, so setupRV shows the
            // empty-state view instead of failing.
            val list  = it.transactions ?: listOf()
            setupRV(list)
        }

        revenueViewModel.transactionLoader.observe(this) {
            findViewById<ProgressBar>(ViewIds.pbTransactions).visibility =
                if (it) View.VISIBLE else View.GONE
        }

        revenueViewModel.transactionError.observe(this) {
            ViewUtils.show(findViewById(ViewIds.llNoItemError))
            utils.showError("Cannot fetch transactions")
        }

    }

    private fun setupUI(){
        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            getString(R.string.transaction_history)

        // A tap anywhere on the toolbar, not just its heading, goes back.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }
    }

    private fun setupRV(list: List<RespRevenueTop.Transaction>) {
        if (list.isNullOrEmpty()) {
            ViewUtils.show(findViewById(ViewIds.llNoItemError))
        } else {
            ViewUtils.hide(findViewById(ViewIds.llNoItemError))
                findViewById<RecyclerView>(ViewIds.rvTransactions).adapter = RevenueTransactionAdapter(
                    this, list,
                    RevenueTransactionListener(list, this)
                )
        }
    }

    private fun callTransactionHistoryAPI() {
        // The organization stored under "my_organization" in preferences decides whose revenue is
        // fetched.
        val organization = Prefs.getString("my_organization", "")
        revenueViewModel.getTopRevenueInfo(organization)
    }

    override fun onDestroy() {
        super.onDestroy()
        revenueViewModel.disposeElements()
    }
}
