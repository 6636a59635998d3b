/*
 * Shows the student's paid fees. A back button is in the toolbar, and a no-items message appears
 * when the list is empty. The observers are set first, and then fetchAllFeesOfStudent("paid")
 * starts the request. The loader drives the progress bar, and errors are shown through Utils.
 */
package com.talnenia.parentmodule.ui.fee.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.fee.adapter.ParentFeesAdapter
import com.talnenia.parentmodule.ui.fee.viewmodel.ParentFeeViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/** The fees already paid, opened from the upcoming fees screen. */
class ParentPaidFeesActivity : ParentModuleBaseActivity() {

    private val feeViewModel: ParentFeeViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_paid_fees)

        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text = getString(R.string.paid_fees)

        // Both fee types post into the same list LiveData. Because this screen fetches with
        // "paid", the list here holds the paid fees.
        feeViewModel.getUpcomingFeesList().observe(this) { list ->
            findViewById<LinearLayout>(R.id.llNoItemError).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            // Paid rows hide the Pay button, so the listener has nothing to do.
            findViewById<RecyclerView>(R.id.rvFees).adapter = ParentFeesAdapter(list, "paid", object : EventListeners {
                override fun click(pos: Int) = Unit
            })
        }
        feeViewModel.getUpcomingFeesLoader().observe(this) {
            findViewById<ProgressBar>(R.id.pb).visibility = if (it) View.VISIBLE else View.GONE
        }
        feeViewModel.getFeeListError().observe(this) { utils.showError(it) }

        feeViewModel.fetchAllFeesOfStudent("paid")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the fee request if it is still running when the screen closes.
        feeViewModel.disposeElements()
    }
}
