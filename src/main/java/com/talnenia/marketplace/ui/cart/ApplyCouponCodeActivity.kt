/*
 * Sends the entered code to the coupon endpoint with the stored token; a success closes the
 * screen, while a refusal or network failure keeps it open with a message below the field.
 */
package com.talnenia.marketplace.ui.cart

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.marketplace.RespCart
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.marketplace.R
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Applies a coupon code to the cart; the order summary reloads the cart when it comes back. */
class ApplyCouponCodeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_coupon_code)
        val etCode = findViewById<EditText>(R.id.etCouponCode)
        val tvError = findViewById<TextView>(R.id.tvCouponError)
        findViewById<TextView>(R.id.btnApplyCoupon).setOnClickListener {
            val code = etCode.text.toString().trim()
            // Codes blank after trimming are not sent; the field shows the error instead.
            if (code.isBlank()) {
                etCode.error = "Enter a coupon code"
                return@setOnClickListener
            }
            ApiUtils.getUserService().applyCouponCode("Bearer ${Prefs.getString("token", "")}", mapOf("code" to code))
                .enqueue(object : Callback<RespCart> {
                    // A refused code shows the server's JSON "message", or "Unable to apply the
                    // coupon" when the error body is absent, not JSON or lacks that field.
                    override fun onResponse(call: Call<RespCart>, response: Response<RespCart>) {
                        // Any 2xx reply closes the screen; the returned cart is not read here.
                        if (response.isSuccessful) finish()
                        else tvError.text = runCatching { JSONObject(response.errorBody()!!.string()).getString("message") }
                            .getOrDefault("Unable to apply the coupon")
                    }

                    override fun onFailure(call: Call<RespCart>, t: Throwable) {
                        tvError.text = "Unable to apply the coupon"
                    }
                })
        }
    }
}
