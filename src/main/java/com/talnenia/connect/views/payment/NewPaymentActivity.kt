/*
 * Runs a Razorpay checkout for an order created elsewhere and then reports the outcome to the
 * backend. onCreate reads the order id and cost from the intent and opens checkout, and Razorpay
 * calls back into onPaymentSuccess or onPaymentError because this activity is the
 * PaymentResultWithDataListener. A success forwards the payment id, signature and order id to
 * callTransactionCallbackApi, and the success and failure cards are toggled from whichever answer
 * comes back. orderid and courseFee are the state startPayment reads, so they must be set before
 * it runs.
 */
package com.talnenia.connect.views.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.talnenia.connect.model.payment.ReqTransactionCallback
import com.talnenia.connect.model.payment.RespTransactionCallback
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.utils.Utils

import org.json.JSONObject
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewPaymentActivity : AppCompatActivity(), PaymentResultWithDataListener {

    private val utils: Utils by inject()
    private val applicationDao: ApplicationDao by inject()
    /**
     * Fee in rupees as passed in the Cost extra; it is turned into paise only when the checkout
     * options are built.
     */
    var courseFee:Double = 0.0
    var orderid=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_payment)
        // Both extras are required. A missing extra throws at the !!.
        this.orderid=intent.getStringExtra("razorpayOrderId")!!
        this.courseFee=intent.extras!!.get("Cost").toString().toDouble()
        // Checkout opens straight from the first onCreate. Its result arrives later through
        // onPaymentSuccess or onPaymentError on this activity.
        if (savedInstanceState == null) {
            startPayment()
        }

        findViewById<RelativeLayout>(ViewIds.btDone_one).setOnClickListener{
            // Calls the superclass Back handling directly, which finishes this activity like a
            // normal Back press.
            super.onBackPressed()
        }

        findViewById<RelativeLayout>(ViewIds.btStartQuiz).setOnClickListener {
            // Unlike the logout in CheckPaymentFragment, nothing is saved around this wipe, so the
            // firebase token and charges are cleared with everything else.
            val clearedDate = clearAppData()
            if (clearedDate) {
                utils.showMessage("Logged out")
                val intent = Intent(applicationContext, AuthActivity::class.java)
                // Clearing the task keeps Back on the login screen from returning here.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                this.finish()
            } else {
                utils.showError("Error while logging out")
            }
        }
    }

    fun startPayment() {
        // Checkout.open is given this activity, which also receives the payment result as the
        // listener.
        val activity: Activity = this
        val co = Checkout()
        try {
            val options = JSONObject()
            options.put("name", Prefs.getString("app_name",""))
            options.put("description", "Subcription Charges")
            options.put("image",Prefs.getString("applogo","https://assets.example/app-logo.png"))
            options.put("currency", "INR")
            options.put("order_id", orderid)
            // Razorpay takes the amount in the smallest currency unit, so rupees are multiplied by
            // 100 and rounded: 499.5 becomes 49950, and 0.29 * 100, which is 28.999999999999996 in
            // double arithmetic, rounds to 29.
            options.put("amount", Math.round(courseFee * 100))
            val retryObj = JSONObject()
            // Email and contact are prefilled with empty strings, so checkout opens with no
            // contact details filled in.
            retryObj.put("email", "")
            retryObj.put("contact", "")
            options.put("prefill", retryObj)
            co.open(activity, options)
        } catch (e: Exception) {

            Toast.makeText(this, "Error in payment: " + e.message, Toast.LENGTH_SHORT)
                .show()
            e.printStackTrace()
        }
    }

    override fun onPaymentError(p0: Int, p1: String?, p2: PaymentData?) {
        // Shows the failure card on any checkout error; the code and message in p0 and p1 are not
        // used, and textView keeps its previous text.
        findViewById<CardView>(ViewIds.cdFailed).visibility = View.VISIBLE
        findViewById<CardView>(ViewIds.cdSuccess).visibility = View.GONE
    }

    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        // Payment completed successfully
        var paymentId: String = paymentData!!.paymentId
        var signature: String = paymentData.signature
        var orderId: String = paymentData.orderId
        paymentId = paymentData.paymentId
        signature = paymentData.signature
        orderId = paymentData.orderId

        callTransactionCallbackApi(paymentId, signature, orderId,"")
    }

    fun callTransactionCallbackApi(paymentId: String, signature: String, oId: String, courseid:String) {

        val token = "Bearer " + Prefs.getString("token", " ")
        val transactionParam = ReqTransactionCallback()
        // Maps the three Razorpay results onto the request fields, with the organization id read
        // from Prefs.
        transactionParam.razorpay_order_id=oId
        transactionParam.razorpay_payment_id=paymentId
        transactionParam.razorpay_signature=signature
        transactionParam.orgId = Prefs.getString("my_organization", "")
        val courseApi = TransactionCallback.userService.getTransactionCallback(token, transactionParam)
        courseApi.enqueue(object : Callback<RespTransactionCallback> {
            override fun onFailure(call: Call<RespTransactionCallback>, t: Throwable) {
                // A network failure shows the same failure card and text as a non-200 answer.
                findViewById<TextView>(ViewIds.textView).text="Payment Failed"
                findViewById<CardView>(ViewIds.cdFailed).visibility = View.VISIBLE
                findViewById<CardView>(ViewIds.cdSuccess).visibility = View.GONE
            }

            override fun onResponse(call: Call<RespTransactionCallback>, response: Response<RespTransactionCallback>) {
                // Only a 200 flips the cards to success. Any other status shows the failure
                // card.
                if(response.code()==200){
                    findViewById<TextView>(ViewIds.textView).text="Payment Success"
                    findViewById<CardView>(ViewIds.cdSuccess).visibility = View.VISIBLE
                    findViewById<CardView>(ViewIds.cdFailed).visibility = View.GONE
                } else {
                    findViewById<TextView>(ViewIds.textView).text="Payment Failed"
                    findViewById<CardView>(ViewIds.cdFailed).visibility = View.VISIBLE
                    findViewById<CardView>(ViewIds.cdSuccess).visibility = View.GONE
                }
            }

        })

    }

    private fun clearAppData(): Boolean {
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        return true
    }

}
