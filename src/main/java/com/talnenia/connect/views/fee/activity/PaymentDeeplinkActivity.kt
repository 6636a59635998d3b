/*
 * Starts a student fee payment for a fee id passed in the launching intent. The id is stored in a
 * field in onCreate, and the pay button passes it, with the stored organization, to the server's
 * payment init call. On success the returned razorpayOrderId and the fee id go to
 * TutorPaymentActivity in student mode.
 */
package com.talnenia.connect.views.fee.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import com.talnenia.connect.model.fees.ReqStudentfeeInit
import com.talnenia.connect.model.fees.RespStudentFeeInit
import com.talnenia.connect.retrofit.ApiUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentDeeplinkActivity : AppCompatActivity() {

    val userService = ApiUtils.getUserService()
    var studentFeeId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_deeplink)

        // The launching intent is required to carry a studentFeeId string extra.
        studentFeeId = intent.getStringExtra("studentFeeId")!!
        findViewById<MaterialButton>(com.connect.talnenia.R.id.btPay).setOnClickListener {
            callStudentTransactionInit(studentFeeId)
        }
    }

    fun callStudentTransactionInit(id: String) {
        // When no token is stored, the fallback is a single space, so the header becomes "Bearer
        // " and the request is still sent.
        val token = "Bearer ${Prefs.getString("token", " ")}"
        val respDetails = ReqStudentfeeInit()
        respDetails.orgId = Prefs.getString("my_organization","")
        respDetails.studentFeeId = id

        userService.studentPaymentInit(token,respDetails).enqueue(object : Callback<RespStudentFeeInit>{
            override fun onResponse(
                call: Call<RespStudentFeeInit>,
                response: Response<RespStudentFeeInit>
            ) {
                // Only a successful status moves on; other status codes leave this screen
                // unchanged with no message.
                if(response.isSuccessful){
                    val resp = response.body()!!
                    Toast.makeText(this@PaymentDeeplinkActivity, resp.message, Toast.LENGTH_SHORT).show()
                    // The fee id is passed again under the lowercase key studentfeeid. finish()
                    // then removes this screen, so going back from the payment screen skips the
                    // pay button.
                    startActivity(Intent(this@PaymentDeeplinkActivity, TutorPaymentActivity::class.java)
                        .putExtra("type","student")
                        .putExtra("studentfeeid",id)
                        .putExtra("razorpayOrderId",resp.razorpayOrderId))
                    finish()
                }
            }

            // Network or conversion failures only show a toast, and the pay button can be pressed
            // again.
            override fun onFailure(call: Call<RespStudentFeeInit>, t: Throwable) {
                Toast.makeText(
                    this@PaymentDeeplinkActivity,
                    "Error initiating transaction",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
}
