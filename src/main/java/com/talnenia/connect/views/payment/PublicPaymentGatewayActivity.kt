package com.talnenia.connect.views.payment

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import org.json.JSONObject

/**
 * Pays the public payment order that PublicPaymentOtpActivity opened (extras orderId, amount in rupees as the order
 * answers it, orgId, amountNotes, batchId) through the payment gateway's checkout, which counts paise, and shows how it
 * ended.
 */
class PublicPaymentGatewayActivity : AppCompatActivity(), PaymentResultWithDataListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_payment_gateway)
        val options = JSONObject()
        options.put("name", Prefs.getString("app_name", ""))
        options.put("description", intent.getStringExtra("amountNotes") ?: "")
        options.put("currency", "INR")
        options.put("order_id", intent.getStringExtra("orderId"))
        options.put("amount", Math.round((intent.getStringExtra("amount") ?: "0").toDouble() * 100))
        try {
            Checkout().open(this, options)
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tvPaymentStatus).text = "Error in payment: " + e.message
        }
    }

    override fun onPaymentSuccess(paymentId: String?, data: PaymentData?) {
        findViewById<TextView>(R.id.tvPaymentStatus).text = "Payment successful"
    }

    override fun onPaymentError(code: Int, message: String?, data: PaymentData?) {
        findViewById<TextView>(R.id.tvPaymentStatus).text = "Payment failed"
    }
}
