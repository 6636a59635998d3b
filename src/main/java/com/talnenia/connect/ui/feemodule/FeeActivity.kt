/*
 * Shows a fee summary and payment history fetched through an injected view model. onCreate asks
 * the view model to fetch, then observes two streams. The result stream fills the totals and the
 * list and swaps the spinner for the content. The error stream shows a message and closes the
 * screen.
 */
package com.talnenia.connect.ui.feemodule

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.fee.FeeModel
import com.talnenia.connect.ui.feemodule.feeadapter.FeeAdapter
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class FeeActivity : AppCompatActivity() {
    /**
     * Koin's inject is lazy, so each dependency is resolved on first use inside onCreate, not when
     * the activity is constructed.
     */
    private val feeViewModel: FeeViewModel by inject()
    private val imageHelper: ImageHelper by inject()
    private val utils: Utils by inject()
    private val toolbarHelper: ToolbarHelper by inject()
    private lateinit var mAdapter: FeeAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee)
        toolbarHelper.setToolbarBackButton(this,"Fee Details",false)
        feeViewModel.fetchDetailOfFees()
        // Each non-null emission rewrites the three amounts and builds a new adapter. A null
        // emission changes nothing, so the progress bar stays visible.
        feeViewModel.feeResult().observe(this, Observer<FeeModel> { feeResult ->
            if (feeResult != null) {
                findViewById<RegularTextView>(com.connect.talnenia.R.id.total_amount).text = feeResult.details.total.toString()
                findViewById<RegularTextView>(com.connect.talnenia.R.id.paid_amount).text = feeResult.details.paid.toString()
                // The due amount is derived here rather than read from the model: a total of 5000
                // and 3000 paid give 2000.
                findViewById<RegularTextView>(com.connect.talnenia.R.id.due_amount).text = (feeResult.details.total-feeResult.details.paid).toString()
                // Rows get a no-op click handler, so tapping a payment does nothing.
                mAdapter = FeeAdapter(
                    feeResult.details.paymentHistory,
                    imageHelper,
                    { }
                )
                findViewById<RecyclerView>(com.connect.talnenia.R.id.fee_recycler).apply {
                    layoutManager =
                        LinearLayoutManager(this@FeeActivity, LinearLayoutManager.VERTICAL, false)
                    adapter = mAdapter
                }
                // The content appears and the spinner hides only after a non-null result arrives.
                findViewById<RelativeLayout>(com.connect.talnenia.R.id.outer_layout).visibility = View.VISIBLE
                findViewById<ProgressBar>(com.connect.talnenia.R.id.progress).visibility = View.GONE
            }
        })
        feeViewModel.feeError().observe(this, Observer {
            // A non-null error shows its message and then finishes the activity, whatever state
            // the result stream is in.
            it?.let { utils.showMessage(it)
            finish()}
        })
    }

}
