/*
 * Runs the payment for a lecture through Razorpay Checkout and shows a success or failure card
 * from the result. onCreate reads the order id, the fee in rupees and the tutor fee id from the
 * intent, then opens Checkout at once. Checkout reports back through onPaymentSuccess or
 * onPaymentError on this activity. On success, the payment id, order id and signature are copied
 * into reqTutorCallback with the organisation and the tutor fee id, handed to TransactionCallback,
 * and then the success card is shown.
 */
package com.talnenia.connect.views.liveclasses

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.talnenia.connect.admin.model.payment.ReqTutorCallback
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.views.payment.TransactionCallback

import org.json.JSONObject

class LectureGatewayActivity : AppCompatActivity(), PaymentResultWithDataListener {
    val userService: UserService = ApiUtils.getUserService()
    /**
     * These are filled from the intent in onCreate before startPayment reads them. If startPayment
     * ran earlier, it would send an empty order id and a zero amount.
     */
    var orderid = ""
    var courseFee = 0
    var tutorFeeId = ""
    var reqTutorCallback = ReqTutorCallback()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lecture_gateway)

        // A missing "razorpayOrderId" or "tutorFeeId" extra throws here, before Checkout opens.
        orderid = intent.getStringExtra("razorpayOrderId")!!
        courseFee = intent.getIntExtra("Cost", 0)
        tutorFeeId = intent.getStringExtra("tutorFeeId")!!

        startPayment()

        findViewById<RelativeLayout>(ViewIds.btTryAgain).setOnClickListener {
            // Try Again only leaves this activity and returns to the previous screen in the back
            // stack.
            super.onBackPressed()
        }

        findViewById<RelativeLayout>(ViewIds.btStartLecture).setOnClickListener {
        }


    }

    fun startPayment() {
        val activity: Activity = this
        val co = Checkout()
        try {
            val options = JSONObject()
            options.put("name", Prefs.getString("app_name", ""))
            options.put("description", "Subcription Charges")
            options.put(
                "image",
                Prefs.getString(
                    "applogo",
                    "https://files.example/logo.png"
                )
            )
            options.put("currency", "INR")
            options.put("order_id", orderid)
            // Rupees times 100 gives paise, e.g. 499 becomes 49900. A missing "Cost" extra
            // sends 0.
            options.put("amount", courseFee * 100)//pass amount in currency subunits

            val prefill = JSONObject()
            prefill.put("email", "")
            prefill.put("contact", "")

            options.put("prefill", prefill)
            // Checkout shows its own UI, and the outcome arrives later through the listener
            // callbacks rather than as a return value here.
            co.open(activity, options)
        } catch (e: Exception) {
            Toast.makeText(activity, "Error in payment: " + e.message, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Only the cards are toggled; the error code and the message are not shown.
     */
    override fun onPaymentError(p0: Int, p1: String?, p2: PaymentData?) {
        findViewById<CardView>(ViewIds.cdFailed).visibility = View.VISIBLE
        findViewById<CardView>(ViewIds.cdSuccess).visibility = View.GONE
    }

    override fun onPaymentSuccess(p0: String?, p1: PaymentData?) {
        // p1 is dereferenced with !!, so a null PaymentData throws before anything is sent.
        reqTutorCallback.razorpay_payment_id = p1!!.paymentId
        reqTutorCallback.razorpay_order_id = p1.orderId
        reqTutorCallback.razorpay_signature = p1.signature
        reqTutorCallback.orgId = Prefs.getString("my_organization", "")
        reqTutorCallback.tutorFeeId = tutorFeeId

        TransactionCallback.callLectureCallbackApi(reqTutorCallback)
        callLectureCallbackApi()

    }

    fun callLectureCallbackApi(){
        findViewById<CardView>(ViewIds.cdFailed).visibility = View.GONE
        findViewById<CardView>(ViewIds.cdSuccess).visibility = View.VISIBLE
    }

}
