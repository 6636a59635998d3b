/*
 * Runs a Razorpay checkout for an order created elsewhere, then reports the result to the backend.
 * onCreate reads the order id, a payment type and optional fee ids or an email from the launching
 * intent into fields, then opens checkout at once. Razorpay reports back through onPaymentSuccess
 * or onPaymentError, because this activity is its PaymentResultWithDataListener. On success the
 * type field picks one of four callback methods. Each posts the Razorpay order id, payment id and
 * signature with the organization id and a bearer token from Prefs, then uses the reply to swap
 * the success and failure cards and show a toast.
 */
package com.talnenia.connect.admin.views.tutorpayment.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.talnenia.connect.admin.model.payment.RespTutorCallback
import com.talnenia.connect.admin.model.store.ReqAdminStoreCallback
import com.talnenia.connect.admin.model.store.RespAdminStoreCallback
import com.talnenia.connect.admin.model.tutorpayment.ReqTutorPaymentcallBack
import com.talnenia.connect.admin.model.tutorpayment.RespTutorPaymentCallBack
import com.talnenia.connect.admin.model.zoom.ReqLicensePurchaseCallback
import com.talnenia.connect.model.fees.ReqStudentfeeCallback
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.payment.TransactionCallback
import org.json.JSONObject
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TutorPaymentActivity : AppCompatActivity(), PaymentResultWithDataListener {

    /**
     * Amount in major currency units. startPayment multiplies it by 100 to get the subunit amount
     * Razorpay expects.
     */
    var courseFee = 0f
    /**
     * Razorpay order id from the intent. It must be set before startPayment runs, which sends it
     * as order_id.
     */
    var orderid = ""
    private val utils: Utils by inject()
    private val applicationDao: ApplicationDao by inject()
    /**
     * Sent only by the tutor callback. It stays empty when the intent lacks the extra.
     */
    var tutorfeeId = ""
    /**
     * Sent only by the student callback. It stays empty when the intent lacks the extra.
     */
    var studentfeeId = ""

    /**
     * Chooses the callback in onPaymentSuccess. The branches there match student, tutor, license
     * and adminstore.
     */
    var type = ""
    /**
     * Sent only by the license callback.
     */
    var licenseEmail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutor_payment)

        // Both extras are required: the !! throws if the launching intent lacks either one, before
        // checkout opens.
        orderid = intent.getStringExtra("razorpayOrderId")!!
        type = intent.getStringExtra("type")!!

        // The optional extras keep their fields empty when absent. Which one matters depends on
        // type.
        if (intent.getStringExtra("tutorfeeId") != null) {
            tutorfeeId = intent.getStringExtra("tutorfeeId")!!
        }
        if (intent.getStringExtra("studentfeeid") != null) {
            studentfeeId = intent.getStringExtra("studentfeeid")!!
        }
        if (intent.getStringExtra("email") != null) {
            licenseEmail = intent.getStringExtra("email")!!
        }
        startPayment()

        // The buttons bypass the disabled back handling of this screen
        findViewById<RelativeLayout>(com.connect.talnenia.R.id.btStartQuiz).setOnClickListener { super.onBackPressed() }
        findViewById<RelativeLayout>(com.connect.talnenia.R.id.btDone_one).setOnClickListener { super.onBackPressed() }

    }


    /**
     * Builds the options JSON and passes it, with this activity, to Checkout.open, after which
     * Razorpay calls this activity's listener methods. Any exception while building or opening is
     * caught and shown as a toast, and neither result card is changed.
     */
    fun startPayment() {


        val activity: Activity = this
        val co = Checkout()

        try {
            val options = JSONObject()
            // App name and logo come from Prefs. The logo falls back to a fixed URL when the
            // preference is unset.
            options.put("name", Prefs.getString("app_name", ""))
            options.put("description", "Subcription Charges")
            options.put(
                "image",
                Prefs.getString(
                    "applogo",
                    "https://cdn.example/app-logo.png"
                )
            )
            options.put("currency", "INR")
            options.put("order_id", orderid)

            // Worked example: a courseFee of 499.5 gives 49950.0 subunits (paise for INR).
            options.put("amount", courseFee * 100) // pass amount in currency subunits
            val prefill = JSONObject()
            prefill.put("email", "")
            prefill.put("contact", "")
            options.put("prefill", prefill)
            co.open(activity, options)
        } catch (e: Exception) {
            Toast.makeText(activity, "Error in payment: " + e.message, Toast.LENGTH_SHORT)
                .show()
            e.printStackTrace()
        }


    }


    /**
     * Called by Razorpay after checkout succeeds. The values passed on are read from paymentData,
     * not from the razorpayPaymentId parameter.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        // The bare !! expression smart-casts paymentData to non-null for the lines below. A null
        // value throws here.
        paymentData!!
        val razorpayPaymentID = paymentData.paymentId
        val razorpaySignature = paymentData.signature
        val razorpayOrderId = paymentData.orderId
        // A type outside the four branches matches nothing, so no backend call is made and neither
        // card changes.
        when (type) {
            "student" -> {
                callStudentTransactionCallbackApi(
                    paymentData.paymentId,
                    paymentData.signature,
                    paymentData.orderId
                )
            }
            "tutor" -> {
                callTutorTransactionCallbackApi(
                    paymentData.paymentId,
                    paymentData.signature,
                    paymentData.orderId
                )
            }
            "license" -> {
                callLicensePaymentCallback(
                    paymentData.paymentId,
                    paymentData.signature,
                    paymentData.orderId
                )
            }
            "adminstore" -> {
                callAdminStoreTransactionCallbackApi(
                    paymentData.paymentId,
                    paymentData.signature,
                    paymentData.orderId
                )
            }
        }
    }

    /**
     * Every checkout error shows the failure card and hides the success card, whatever code and
     * response hold.
     */
    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        findViewById<CardView>(com.connect.talnenia.R.id.cdFailed).visibility = View.VISIBLE
        findViewById<CardView>(com.connect.talnenia.R.id.cdSuccess).visibility = View.GONE


    }

    // Back navigation is disabled while on the payment screen
    override fun onBackPressed() {
    }


    /**
     * Reports a tutor-fee payment. It builds the request with the tutor fee id and enqueues it.
     * Retrofit on Android delivers onResponse and onFailure on the main thread, which is why the
     * callbacks can touch views directly.
     */
    fun callTutorTransactionCallbackApi(
        paymentId: String,
        signature: String,
        oId: String
    ) {
        // Token from Prefs with a Bearer prefix. The same pattern repeats in each callback method.
        var token = "Bearer " + Prefs.getString("token", " ")

        var body = ReqTutorPaymentcallBack()
        body.apply {
            this.orgId = Prefs.getString("my_organization", "")
            this.razorpayOrderId = oId
            this.razorpayPaymentId = paymentId
            this.razorpaySignature = signature
            this.tutorFeeId = tutorfeeId
        }
        // The reply body is never read. Only the HTTP status decides which card shows.
        TransactionCallback.userService.tutorPaymentCallback(token, body)
            .enqueue(object : Callback<RespTutorPaymentCallBack> {
                // A network failure only shows a toast. The cards keep whatever state they already
                // had.
                override fun onFailure(call: Call<RespTutorPaymentCallBack>, t: Throwable) {

                    Toast.makeText(
                        this@TutorPaymentActivity,
                        "Error completing transaction ",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<RespTutorPaymentCallBack>,
                    response: Response<RespTutorPaymentCallBack>
                ) {
                    // Only an exact 200 counts as success here. Any other status shows an error
                    // message and the failure card.
                    if (response.code() == 200) {
                        Toast.makeText(
                            this@TutorPaymentActivity,
                            "Transaction Successful ",
                            Toast.LENGTH_SHORT
                        ).show()
                        // On success, the heading text is set and the cards are swapped so only
                        // the success card shows.
                        findViewById<TextView>(com.connect.talnenia.R.id.textView).text = "Payment Success"
                        findViewById<CardView>(com.connect.talnenia.R.id.cdSuccess).visibility = View.VISIBLE
                        findViewById<CardView>(com.connect.talnenia.R.id.cdFailed).visibility = View.GONE
                    } else {
                        showTransactionError()
                    }
                }
            })
    }

    /** A callback's error status: tells the user and shows the failure card. */
    private fun showTransactionError() {
        Toast.makeText(this, "Error completing transaction ", Toast.LENGTH_SHORT).show()
        findViewById<CardView>(com.connect.talnenia.R.id.cdFailed).visibility = View.VISIBLE
        findViewById<CardView>(com.connect.talnenia.R.id.cdSuccess).visibility = View.GONE
    }

    /**
     * Follows the same flow as the tutor callback, but sends the student fee id to
     * studentPaymentCallback.
     */
    fun callStudentTransactionCallbackApi(
        paymentId: String,
        signature: String,
        oId: String
    ) {
        var token = "Bearer " + Prefs.getString("token", " ")

        var body = ReqStudentfeeCallback()
        body.apply {
            this.orgId = Prefs.getString("my_organization", "")
            this.razorpayOrderId = oId
            this.razorpayPaymentId = paymentId
            this.razorpaySignature = signature
            this.studentFeeId = studentfeeId
        }
        TransactionCallback.userService.studentPaymentCallback(token, body)
            .enqueue(object : Callback<RespTutorPaymentCallBack> {
                override fun onFailure(call: Call<RespTutorPaymentCallBack>, t: Throwable) {
                    Toast.makeText(
                        this@TutorPaymentActivity,
                        "Error completing transaction ",
                        Toast.LENGTH_SHORT
                    ).show()

                }

                override fun onResponse(
                    call: Call<RespTutorPaymentCallBack>,
                    response: Response<RespTutorPaymentCallBack>
                ) {
                    // isSuccessful accepts any 2xx status. So a 201 counts as success here, while
                    // the tutor callback would show the failure card for it.
                    if (response.isSuccessful) {
                        Toast.makeText(
                            this@TutorPaymentActivity,
                            "Transaction Successful ",
                            Toast.LENGTH_SHORT
                        ).show()
                        findViewById<TextView>(com.connect.talnenia.R.id.textView).text = "Payment Success"
                        findViewById<CardView>(com.connect.talnenia.R.id.cdSuccess).visibility = View.VISIBLE
                        findViewById<CardView>(com.connect.talnenia.R.id.cdFailed).visibility = View.GONE
                    } else {
                        showTransactionError()
                    }
                }
            })
    }

    /**
     * The admin store request carries no fee id or email, only the organization id and the three
     * Razorpay values.
     */
    fun callAdminStoreTransactionCallbackApi(
        paymentId: String,
        signature: String,
        oId: String
    ) {
        var token = "Bearer " + Prefs.getString("token", " ")

        var body = ReqAdminStoreCallback()
        body.apply {
            this.orgId = Prefs.getString("my_organization", "")
            this.razorpayOrderId = oId
            this.razorpayPaymentId = paymentId
            this.razorpaySignature = signature
        }
        TransactionCallback.userService.adminStoreTransactionCallback(token, body)
            .enqueue(object : Callback<RespAdminStoreCallback> {
                override fun onFailure(call: Call<RespAdminStoreCallback>, t: Throwable) {

                    Toast.makeText(
                        this@TutorPaymentActivity,
                        "Error completing transaction ",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<RespAdminStoreCallback>,
                    response: Response<RespAdminStoreCallback>
                ) {
                    // Both checks must pass, so only an exact 200 shows the success card. For
                    // example, a 204 passes isSuccessful but fails the inner test.
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            Toast.makeText(
                                this@TutorPaymentActivity,
                                "Transaction Successful ",
                                Toast.LENGTH_SHORT
                            ).show()
                            findViewById<TextView>(com.connect.talnenia.R.id.textView).text = "Payment Success"
                            findViewById<CardView>(com.connect.talnenia.R.id.cdSuccess).visibility = View.VISIBLE
                            findViewById<CardView>(com.connect.talnenia.R.id.cdFailed).visibility = View.GONE
                        }
                    }


                }
            })
    }

    /**
     * Reports a license purchase. The request adds the email taken from the intent's email extra.
     */
    fun callLicensePaymentCallback(
        paymentId: String,
        signature: String,
        oId: String
    ) {
        var token = "Bearer " + Prefs.getString("token", " ")

        var body = ReqLicensePurchaseCallback()
        body.apply {
            this.orgId = Prefs.getString("my_organization", "")
            this.razorpayOrderId = oId
            this.razorpayPaymentId = paymentId
            this.razorpaySignature = signature
            this.email = licenseEmail
        }
        TransactionCallback.userService.licensePurchaseCallback(token, body)
            .enqueue(object : Callback<RespTutorCallback> {
                override fun onFailure(call: Call<RespTutorCallback>, t: Throwable) {

                    Toast.makeText(
                        this@TutorPaymentActivity,
                        "Error completing transaction ",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<RespTutorCallback>,
                    response: Response<RespTutorCallback>
                ) {

                    // Only an exact 200 shows the toast and swaps the cards. The check is the same
                    // as the tutor callback's.
                    if (response.code() == 200) {
                        Toast.makeText(
                            this@TutorPaymentActivity,
                            "Transaction Successful ",
                            Toast.LENGTH_SHORT
                        ).show()
                        findViewById<TextView>(com.connect.talnenia.R.id.textView).text = "Payment Success"
                        findViewById<CardView>(com.connect.talnenia.R.id.cdSuccess).visibility = View.VISIBLE
                        findViewById<CardView>(com.connect.talnenia.R.id.cdFailed).visibility = View.GONE
                    }
                }
            })
    }

}
