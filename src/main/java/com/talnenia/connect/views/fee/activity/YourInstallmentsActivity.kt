/*
 * Shows the student's pending fee installments and starts payment for one of them. Each time the
 * screen comes to the foreground, callStudentFeeDetails requests the fee list with a bearer token
 * and organisation id from Prefs. It keeps only entries whose status is false and hands them to a
 * YourInstallmentsAdapter. When the call fails, the body is missing or nothing is left after
 * filtering, the no-fee panel is shown. A pay-now tap comes back through the listener as a list
 * position. The entry's id goes to callStudentTransactionInit, which asks the server to start a
 * payment and, on success, opens TutorPaymentActivity with the returned order id.
 */
package com.talnenia.connect.views.fee.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import com.talnenia.connect.model.fees.ReqStudentFees
import com.talnenia.connect.model.fees.ReqStudentfeeInit
import com.talnenia.connect.model.fees.RespStudentFeeInit
import com.talnenia.connect.model.fees.RespStudentFees
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.views.fee.adapter.YourInstallmentsAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class YourInstallmentsActivity : AppCompatActivity() {

    /**
     * A single Retrofit service is created with the activity and shared by the fee-list call and
     * the payment-init call.
     */
    val userService: UserService = ApiUtils.getUserService()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_installments)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Fees"
        // The toolbar back button closes the screen the same way as the system back action.
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
    }

    /**
     * Fetching here instead of in onCreate reloads the list on every return to this screen, for
     * example after coming back from the payment screen, so the rows reflect the server's latest
     * status.
     */
    override fun onResume() {
        super.onResume()
        callStudentFeeDetails()
    }

    fun callStudentFeeDetails() {
        // Both requests build the Authorization header the same way, prefixing the stored token
        // with "Bearer ", and send the organisation id saved under "my_organization".
        val token = Prefs.getString("token", " ")
        val header = "Bearer $token"
        val bodyReq = ReqStudentFees()
        bodyReq.orgId = Prefs.getString("my_organization", "")

        userService.fetchStudentFeesDetails(header, bodyReq)
            .enqueue(object : Callback<List<RespStudentFees>> {
                override fun onFailure(call: Call<List<RespStudentFees>>, t: Throwable) {
                    Log.i("kdah", "fgkrjghhf")
                    findViewById<LinearLayout>(ViewIds.llNofee).visibility =
                        View.VISIBLE
                }

                override fun onResponse(
                    call: Call<List<RespStudentFees>>,
                    response: Response<List<RespStudentFees>>
                ) {
                    // Retrofit gives a null body for a non-2xx response as well as for an empty
                    // one, so both cases show the no-fee panel and return before the RecyclerView
                    // is touched.
                    val list: List<RespStudentFees> = response.body() ?: run {
                        findViewById<LinearLayout>(ViewIds.llNofee).visibility =
                            View.VISIBLE
                        return
                    }
                    // Only entries with status false are kept. For example, statuses [true, false,
                    // false] leave two rows, and the first row is the second server entry.
                    val list1 = ArrayList<RespStudentFees>()
                    for (i in list) {
                        val data = i.status!!
                        if (!data)
                            list1.add(i)
                    }
                    // The no-fee panel is set explicitly in both branches, so a panel shown by an
                    // earlier empty or failed load is hidden again once entries arrive.
                    if (list1.isEmpty()) {
                        findViewById<LinearLayout>(ViewIds.llNofee).visibility =
                            View.VISIBLE
                    } else
                        findViewById<LinearLayout>(ViewIds.llNofee).visibility =
                            View.GONE

                    // A layout manager and a new adapter are set on every response, replacing
                    // whatever rows an earlier load bound.
                    findViewById<RecyclerView>(ViewIds.rvYourInstallments).layoutManager =
                        LinearLayoutManager(this@YourInstallmentsActivity)
                    findViewById<RecyclerView>(ViewIds.rvYourInstallments).adapter =
                        YourInstallmentsAdapter(
                            this@YourInstallmentsActivity, list1,
                            object : EventListeners {

                                override fun onViewRefresh(position: Int) {
                                    TODO("Not yet implemented")
                                }

                                // The position is an index into the filtered list1, not into the
                                // server list. In the example above, position 1 is the third
                                // server entry, and its id starts the payment.
                                override fun click(position: Int) {
                                    callStudentTransactionInit(list1[position].id!!)
                                }
                            }
                        )
                }
            })
    }

    /**
     * Sends the chosen installment id and organisation id to start a payment. A network failure or
     * any non-successful response only shows an error toast.
     */
    fun callStudentTransactionInit(id: String) {
        val token = Prefs.getString("token", " ")
        val header = "Bearer $token"
        val bodyReq = ReqStudentfeeInit()
        bodyReq.orgId = Prefs.getString("my_organization", "")
        bodyReq.studentFeeId = id

        userService.studentPaymentInit(header, bodyReq)
            .enqueue(object : Callback<RespStudentFeeInit> {
                override fun onFailure(call: Call<RespStudentFeeInit>, t: Throwable) {
                    Toast.makeText(
                        this@YourInstallmentsActivity,
                        "Error initiating transaction", Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<RespStudentFeeInit>,
                    response: Response<RespStudentFeeInit>
                ) {
                    // The toast and the payment screen happen only on a successful response; any
                    // other response shows the error toast.
                    if (response.isSuccessful) {
                        // The server's message is shown as a toast before the payment screen
                        // opens.
                        val result = response.body()!!
                        Toast.makeText(
                            this@YourInstallmentsActivity,
                            result.message, Toast.LENGTH_SHORT
                        ).show()
                        val intentToPayment =
                            Intent(this@YourInstallmentsActivity, TutorPaymentActivity::class.java)

                        // The payment screen gets three extras: the payer type "student", the
                        // installment id passed to this method, and the order id from the
                        // response.
                        intentToPayment.putExtra("type", "student")
                        intentToPayment.putExtra("studentfeeid",id)
                        intentToPayment.putExtra("razorpayOrderId", result.razorpayOrderId)
                        startActivity(intentToPayment)
                    } else {
                        Toast.makeText(
                            this@YourInstallmentsActivity,
                            "Error initiating transaction", Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

}
