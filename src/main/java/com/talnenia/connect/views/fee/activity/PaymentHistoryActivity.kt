/*
 * Lists a student's fee records. On create it fetches every record for the stored organization,
 * keeps those whose status is true and shows them through PaymentHistoryAdapter. A no-payments
 * panel appears when the body is null, when no record passes the filter or when the call fails,
 * and is hidden otherwise.
 */
package com.talnenia.connect.views.fee.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.fees.ReqStudentFees
import com.talnenia.connect.model.fees.RespStudentFees
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.views.fee.adapter.PaymentHistoryAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentHistoryActivity : AppCompatActivity() {

    val userService = ApiUtils.getUserService()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_history)

        findViewById<TextView>(com.connect.talnenia.R.id.tvToolbarHeading).setText("Payments")
        findViewById<LinearLayout>(com.connect.talnenia.R.id.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        // The fetch runs on every onCreate, so recreating the activity requests the list again.
        callStudentFeeDetails()
    }


    fun callStudentFeeDetails() {
        val token = "Bearer ${Prefs.getString("token", " ")}"
        val respDetails = ReqStudentFees()
        respDetails.orgId = Prefs.getString("my_organization","")
        // On Android, Retrofit delivers enqueue callbacks on the main thread, which lets both
        // callbacks change views directly.
        userService.fetchStudentFeesDetails(token,respDetails).enqueue(object : Callback<List<RespStudentFees>>{
            override fun onResponse(
                call: Call<List<RespStudentFees>>,
                response: Response<List<RespStudentFees>>
            ) {
                // Any record with a null status throws at `!!`.
                val list = response.body() ?: run {
                    // A null body, which is what an error status gives, is treated as having no
                    // payments and returns before any list is built.
                    findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoPayments).visibility = View.VISIBLE
                    return
                }
                // Only records with status true are kept; for example, records with true, false
                // and true give a two-row list.
                var temp = ArrayList<RespStudentFees>()
                for(i in list){
                    if(i.status!!)
                        temp.add(i)
                }

                if(temp.isEmpty()){
                    findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoPayments).visibility = View.VISIBLE
                }
                else{
                    // The panel is hidden explicitly when rows exist, so only the list shows.
                    findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoPayments).visibility = View.GONE
                }
                // The layout manager is set before the adapter so the RecyclerView can lay out
                // rows as soon as it has data.
                findViewById<RecyclerView>(com.connect.talnenia.R.id.rvPaymentHistory).layoutManager = LinearLayoutManager(this@PaymentHistoryActivity)
                findViewById<RecyclerView>(com.connect.talnenia.R.id.rvPaymentHistory).adapter = PaymentHistoryAdapter(this@PaymentHistoryActivity, temp)
            }
            // A failed call shows the same empty panel, so a network error looks the same as
            // having no payments.
            override fun onFailure(call: Call<List<RespStudentFees>>, t: Throwable) {
                Log.i("kuhdku","iugfiehi")
                findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoPayments).visibility = View.VISIBLE
            }
        })
    }
}
