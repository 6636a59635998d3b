/*
 * Takes a payment for an order through Razorpay Checkout, then reports the result to the backend.
 * onCreate reads the order id, cost and cart id from the intent and opens checkout through
 * startPayment. Razorpay then calls onPaymentSuccess or onPaymentError on this activity. A success
 * passes the payment id, signature and order id to callTransactionCallbackApi, which posts them
 * with the cart id and picks the success or failure card from the server's reply. The three fields
 * must be filled in onCreate before either call uses them.
 */
package com.talnenia.connect.views.marketplace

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
import com.talnenia.connect.model.market.ReqStoreCallback
import com.talnenia.connect.model.market.RespStoreCallback
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.payment.TransactionCallback

import org.json.JSONObject
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MarketPaymentActivity : AppCompatActivity(), PaymentResultWithDataListener {
    var courseFee: Double = 0.0
    var orderid: String = ""
    private val utils: Utils by inject()
    private val applicationDao: ApplicationDao by inject()
    var cartId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_payment)
        // All three extras are required. A missing one throws here, before checkout opens.
        orderid = intent.getStringExtra("razorpayOrderId")!!
        // Cost is read as an extra of any type and parsed from its string form, so an Int 499 and
        // a String "499" both give 499.0. A value that is not a number throws
        // NumberFormatException.
        courseFee = intent.extras!!.get("Cost").toString().toDouble()
        cartId = intent.getStringExtra("cartid")!!

        // Checkout opens as soon as the screen is first created. Its result comes back through
        // onPaymentSuccess or onPaymentError because this activity is the listener.
        if (savedInstanceState == null) {
            startPayment()
        }

        // Both buttons only leave the screen; neither one retries the payment.
        findViewById<RelativeLayout>(ViewIds.btDone_one).setOnClickListener {
            super.onBackPressed()
        }

        findViewById<RelativeLayout>(ViewIds.btStartQuiz).setOnClickListener {
            super.onBackPressed()
        }
    }

    fun startPayment() {

        val checkout = Checkout()

        try {
            val options = JSONObject()
            options.put("name", Prefs.getString("app_name", ""))
            options.put("description", "Subcription Charges")
            options.put("image", Prefs.getString("applogo", "https://assets.example/1569501331820.png"))
            options.put("currency", "INR")
            // The order id from the intent ties this checkout to an order created beforehand.
            options.put("order_id", orderid)
            // Checkout takes the amount in the smallest currency unit, so a Cost of "499" becomes
            // 49900 paise and a Cost of "249.5" 24950.
            options.put("amount", Math.round(courseFee * 100))

            val prefill = JSONObject()
            prefill.put("email", "")
            prefill.put("contact", "")

            options.put("prefill", prefill)
            checkout.open(this, options)
        } catch (e: Exception) {
            Toast.makeText(this, "Error in payment: " + e.message, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }

    }

    /**
     * Whatever the error code, only the failure card is shown, and the backend is not told.
     */
    override fun onPaymentError(code: Int, response: String?, data: PaymentData?) {

        findViewById<CardView>(ViewIds.cdFailed).visibility = View.VISIBLE
        findViewById<CardView>(ViewIds.cdSuccess).visibility = View.GONE
    }

    /**
     * paymentData must be non-null, or the !! throws. The ids sent on come from paymentData, not
     * from the razorpayPaymentId parameter.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        paymentData!!.paymentId
        paymentData.signature
        paymentData.orderId
        var paymentId = paymentData.paymentId
        var signature = paymentData.signature
        var oId = paymentData.orderId

        callTransactionCallbackApi(paymentId, signature, oId, "")
    }

    fun callTransactionCallbackApi(paymentId: String, signature: String, oId: String, courseid: String) {
        // The stored token is sent in the request header as a bearer token.
        val tokenType = "Bearer " + Prefs.getString("token", " ")
        var rqStoreCallback = ReqStoreCallback()

        rqStoreCallback.razorpay_order_id = oId
        rqStoreCallback.razorpay_payment_id = paymentId
        rqStoreCallback.razorpay_signature = signature
        rqStoreCallback.orgId = Prefs.getString("my_organization", "")
        rqStoreCallback.cartId = cartId

        // The call runs in the background. Retrofit delivers its callbacks on the Android main
        // thread, which is why they can update views directly.
        TransactionCallback.userService.storeCallback(
            tokenType,
            rqStoreCallback
        ).enqueue(
            object :
                Callback<RespStoreCallback> {
                // The Razorpay payment itself succeeded here, but a network error or an unreadable
                // reply still shows the failure card.
                override fun onFailure(call: Call<RespStoreCallback>, t: Throwable) {
                    findViewById<TextView>(ViewIds.textView).text = "Payment Failed"
                    findViewById<CardView>(ViewIds.cdFailed).visibility = View.VISIBLE
                    findViewById<CardView>(ViewIds.cdSuccess).visibility = View.GONE
                }

                override fun onResponse(call: Call<RespStoreCallback>, response: Response<RespStoreCallback>) {
                    // Only an HTTP 200 switches to the success card. Any other code shows the
                    // failure card.
                    if (response.code() == 200) {
                        findViewById<TextView>(ViewIds.textView).text = "Payment Success"
                        findViewById<CardView>(ViewIds.cdSuccess).visibility = View.VISIBLE
                        findViewById<CardView>(ViewIds.cdFailed).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.textView).text = "Payment Failed"
                        findViewById<CardView>(ViewIds.cdFailed).visibility = View.VISIBLE
                        findViewById<CardView>(ViewIds.cdSuccess).visibility = View.GONE
                    }
                }
            })
    }

    /**
     * Clears the Prefs store, then all Hawk entries, then the data removed by
     * applicationDao.deleteAllData, in that order. It returns true whenever none of these calls
     * throws.
     */
    private fun clearAppData(): Boolean {
        // delete the shared preference
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        return true
    }
}
