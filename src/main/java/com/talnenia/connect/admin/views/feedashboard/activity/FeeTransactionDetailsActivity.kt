/*
 * Shows one fee payment. onCreate wires the toolbar, observes the AdminFeesViewModel's transaction
 * and error holders, and then requests the transaction whose id arrived in the intent extra. The
 * observer fills in the payer's name, the formatted date and the amount in Indian currency format,
 * and an error is shown through Utils. onDestroy clears the view model's pending requests.
 */
package com.talnenia.connect.admin.views.feedashboard.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/** One fee payment, opened by its id (extra Constants.TRANSACTION_ID): who paid, when, how much. */
class FeeTransactionDetailsActivity : AppCompatActivity() {
    private val adminFeesViewModel: AdminFeesViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_transaction_details)
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Transaction Details"
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener { super.onBackPressed() }
        // A missing created_at becomes an empty string and a missing amount becomes 0.0 before
        // formatting, so neither formatter is handed null.
        adminFeesViewModel.feeTransactionSuccess().observe(this) {
            findViewById<TextView>(ViewIds.tvStudentName).text = it.userName
            findViewById<TextView>(ViewIds.tvPaymentDate).text = TimeUtility.getDate(it.created_at ?: "")
            findViewById<TextView>(ViewIds.tvAmount).text = TextUtils.getIndianCurrencyFormat(it.amount ?: 0.0)
        }
        adminFeesViewModel.feesError().observe(this) { utils.showError(it) }
        // getStringExtra returns null when the extra is absent, and that null is passed to
        // getFeeTransaction unchanged.
        adminFeesViewModel.getFeeTransaction(intent.getStringExtra(Constants.TRANSACTION_ID))
    }

    override fun onDestroy() {
        super.onDestroy()
        adminFeesViewModel.disposeElements()
    }
}
