/*
 * Runs a Razorpay checkout for one student fee, then confirms the outcome with the server through
 * ParentFeeViewModel. onCreate reads the fee id and order id from the intent and opens checkout.
 * Both Razorpay callbacks, success and error, ask the view model for the payment status. The
 * feePaymentStatus observer then does one of two things: it shows the success panel and leaves
 * after three seconds, or it shows the processing panel and polls again every four seconds until
 * numRetries passes totalRetriesAllowed, when the failure panel appears. Both retry buttons reset
 * the counter and reopen checkout.
 */
package com.talnenia.parentmodule.ui.fee.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.fee.viewmodel.ParentFeeViewModel
import kotlinx.android.synthetic.main.activity_fee_payment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class FeePaymentActivity : ParentModuleBaseActivity(), PaymentResultWithDataListener {

    internal val feeViewModel: ParentFeeViewModel by viewModel()
    private val utils: Utils by inject()
    internal var studentFeeId = ""
    private var orderId = ""
    /**
     * Counts the status checks made after a false result. With the limit of 3, the first three
     * false results each schedule a new poll, and the fourth (numRetries 4) shows the failure
     * panel.
     */
    internal var numRetries = 0
    internal var totalRetriesAllowed = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_payment)

        studentFeeId = intent.getStringExtra("student_fee_id") ?: ""
        orderId = intent.getStringExtra("razorpayOrderId") ?: ""

        // Checkout opens only on first creation. After a recreation, savedInstanceState is
        // non-null, so a second checkout is not started.
        if (savedInstanceState == null) {
            startPayment()
        }
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        btnCancelledRetry.setOnClickListener {
            tryAgainPayment()
        }

        btnCancelledReturn.setOnClickListener {
            onBackPressed()
        }

        btnRetry.setOnClickListener {
            tryAgainPayment()
        }

        btnReturn.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupObservers() {
        feeViewModel.feePaymentStatus.observe(this, Observer<Boolean> { result ->
            if (result ?: false) {
                lifecycleScope.launch {
                    postTransactionSuccess()
                    delay(3000)
                    // Runs after the success panel has been visible for three seconds.
                    super.onBackPressed()
                }
            } else {
                ViewUtils.show(flContainer)
                ViewUtils.show(clProcessing)
                ViewUtils.hide(clFailure)
                ViewUtils.hide(clSuccess)
                ViewUtils.hide(clCancelled)

                // Poll the payment status again after a delay, up to the retry limit
                lifecycleScope.launch {
                    // This block runs on Dispatchers.Default, so the four-second wait and the
                    // counter update happen off the main thread.
                    withContext(Dispatchers.Default) {
                        numRetries++
                        if (numRetries > totalRetriesAllowed) {
                            // Switches back to the UI thread because postTransactionFailure
                            // changes views.
                            runOnUiThread {
                                postTransactionFailure()
                            }
                        } else {
                            delay(4000)
                            // Each poll triggers another status check, which can re-enter this
                            // observer, so the loop continues until a true result arrives or the
                            // limit is passed.
                            feeViewModel.getPaymentStatus(studentFeeId)
                        }
                    }
                }
            }
        })

        feeViewModel.feePaymentStatusError.observe(this) {
            utils.showError(it)
        }
    }

    private fun startPayment() {
        val activity: Activity = this
        val co = Checkout()

        try {
            val options = JSONObject()
            options.put("name", Prefs.getString("app_name", ""))
            options.put("description", "Subscription Charges")
            options.put(
                "image",
                Prefs.getString(
                    "applogo",
                    "https://cdn.example/default-logo.png"
                )
            )
            options.put("currency", "INR")
            options.put("order_id", orderId)
            options.put("amount", 0f)

            val prefill = JSONObject()
            prefill.put("email", "")
            prefill.put("contact", "")

            options.put("prefill", prefill)
            // Checkout reports its result through onPaymentSuccess or onPaymentError, because this
            // activity implements PaymentResultWithDataListener. An exception while building
            // options or opening checkout only shows an error message.
            co.open(activity, options)
        } catch (e: Exception) {
            utils.showError("Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Shows only the success panel inside the container, like the other state methods that each
     * show one panel.
     */
    internal fun postTransactionSuccess() {
        ViewUtils.show(flContainer)
        ViewUtils.hide(clProcessing)
        ViewUtils.hide(clFailure)
        ViewUtils.show(clSuccess)
        ViewUtils.hide(clCancelled)
    }

    internal fun postTransactionFailure() {
        ViewUtils.show(flContainer)
        ViewUtils.hide(clProcessing)
        ViewUtils.show(clFailure)
        ViewUtils.hide(clSuccess)
        ViewUtils.hide(clCancelled)
    }

    /**
     * numRetries is reset here, so polling after a new attempt gets the full retry limit.
     */
    private fun tryAgainPayment() {
        // Without this reset, a counter already past the limit would make the first false result
        // after a retry show failure straight away.
        numRetries = 0
        ViewUtils.show(clProcessing)
        ViewUtils.hide(clFailure)
        ViewUtils.hide(clSuccess)
        ViewUtils.hide(clCancelled)
        startPayment()
    }

    override fun onPaymentSuccess(paymentId: String?, paymentData: PaymentData?) {
        feeViewModel.getPaymentStatus(studentFeeId)
    }

    override fun onPaymentError(errorCode: Int, errorDescription: String?, paymentData: PaymentData?) {
        // The cancelled panel appears only for error code 0 with exactly this description. Any
        // other error leaves the panels unchanged.
        if (errorCode == 0 && errorDescription == "Payment Cancelled") {
            ViewUtils.show(flContainer)
            ViewUtils.hide(clProcessing)
            ViewUtils.hide(clFailure)
            ViewUtils.hide(clSuccess)
            ViewUtils.show(clCancelled)
        }

        // The status is checked even after a cancel. If that check returns false, the observer
        // replaces the cancelled panel with the processing panel and starts polling.
        feeViewModel.getPaymentStatus(studentFeeId)
    }

    override fun onDestroy() {
        super.onDestroy()
        feeViewModel.disposeElements()
    }
}
