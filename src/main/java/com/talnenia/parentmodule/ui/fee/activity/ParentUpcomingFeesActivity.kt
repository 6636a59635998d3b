/*
 * Shows a student's upcoming fees in a list, reloads them on every resume, and starts payment for
 * a tapped fee. onCreate inflates the layout, wires the toolbar and the paid-fees button, then
 * subscribes to the view model's LiveData streams. A row tap stores the fee id in feeId and calls
 * initFee. The init-fee observer later reads that stored id together with the returned order id to
 * open FeePaymentActivity, so the click must always set feeId before the response arrives.
 */
package com.talnenia.parentmodule.ui.fee.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.fee.RespFetchStudentFee
import com.talnenia.parentmodule.ui.fee.adapter.ParentFeesAdapter
import com.talnenia.parentmodule.ui.fee.viewmodel.ParentFeeViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentUpcomingFeesActivity : ParentModuleBaseActivity() {

    private val feeViewModel: ParentFeeViewModel by viewModel()
    private val utils : Utils by inject()

    /**
     * Id of the most recently tapped fee, kept between the click and the init-fee response; it is
     * an empty string when the tapped fee has no id.
     */
    private var feeId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_parent_upcoming_fees)

        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack).setOnClickListener {
            super.onBackPressed()
        }

        findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text =
            getString(R.string.payment)

        findViewById<MaterialButton>(R.id.btnPaidFees).setOnClickListener {
            startActivity(Intent(
                this,
                ParentPaidFeesActivity::class.java
            ))
        }
    }

    private fun setupObservers() {
        // A null emission is treated as an empty list, so the empty-state layout appears instead
        // of a stale list.
        feeViewModel.getUpcomingFeesList().observe(this) { list ->
            setupRV(list ?: emptyList())
        }

        // The progress bar and the list are never visible together: true shows the bar and hides
        // the list, false does the reverse.
        feeViewModel.getUpcomingFeesLoader().observe(this) {
            findViewById<ProgressBar>(R.id.pb).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(R.id.rvFees).visibility = if (it) View.GONE else View.VISIBLE
        }

        // An error always makes the empty-state layout visible, whatever the list currently shows,
        // and then reports the message.
        feeViewModel.getFeeListError().observe(this) { error ->
            findViewById<LinearLayout>(R.id.llNoItemError).visibility = View.VISIBLE

            utils.showError(error)
        }

        feeViewModel.getInitFeeResponse().observe(this) { response ->
            val intent = Intent(this, FeePaymentActivity::class.java)
            // feeId comes from the last row click, not from the response, so a second tap before
            // this response arrives changes the id that is sent.
            intent.putExtra("student_fee_id", feeId)
            intent.putExtra("razorpayOrderId", response.razorpayOrderId)

            startActivity(intent)
        }

        feeViewModel.getInitFeeError().observe(this) { error ->
            utils.showError(error)
        }
    }

    private fun setupRV(list : List<RespFetchStudentFee>) {
        // Also hides an empty state left by an earlier error once a non-empty list arrives.
        findViewById<LinearLayout>(R.id.llNoItemError).visibility = if(list.isEmpty()) View.VISIBLE else View.GONE

        // A new adapter is built for each emission. The click callback indexes the same list
        // captured here, so pos always refers to this emission's data.
        findViewById<RecyclerView>(R.id.rvFees).adapter = ParentFeesAdapter(list, "upcoming", object : EventListeners {
            override fun click(pos: Int) {
                feeId = list[pos]._id ?: ""

                feeViewModel.initFee(feeId)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Fetching here rather than in onCreate reloads the list whenever the screen returns to
        // the foreground, for example after the payment or paid-fees screens.
        feeViewModel.fetchAllFeesOfStudent("upcoming")
    }

    override fun onDestroy() {
        super.onDestroy()

        feeViewModel.disposeElements()
    }
}
