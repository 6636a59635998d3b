/*
 * Loads the subscription packages for the organization saved in preferences and shows them in a
 * vertical list. A tap on a package requests a transaction for it, and a 200 reply opens
 * NewPaymentActivity with the returned amount and order id. onCreate sets up the toolbar and
 * starts the package request. That request's callback builds the list and its click listener, and
 * the listener is the only route into callInitiateTransactionApi. Both requests send a bearer
 * token from the "token" preference and the org id from "my_organization".
 */
package com.talnenia.connect.views.payment

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.payment.ReqSubscriptionPkg
import com.talnenia.connect.model.payment.ReqTransactionInit
import com.talnenia.connect.model.payment.RespTransactionInit
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talnenia.connect.model.payment.RespSubscriptionPkg

class PaymentSubscriptionActivity : AppCompatActivity(){
    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()
    /**
     * One service instance per activity serves both the package request and the transaction
     * request.
     */
    val userService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_subscription)

        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Subscription Package"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            // The toolbar's back row closes the screen through the base activity's back handling.
            super.onBackPressed()
        }
        // The request runs on every onCreate, so a recreated activity fetches the packages again.
        callSubPkgAPi()
    }

    fun callSubPkgAPi(){
        val reqSubPkg : ReqSubscriptionPkg = ReqSubscriptionPkg()
        // Without a saved token the default is a single space, so the header is still sent,
        // holding only the prefix and that space.
        val loginToken = "Bearer " + Prefs.getString("token", " ")
        // With no saved organization the org id is sent as an empty string.
        reqSubPkg.orgId = Prefs.getString("my_organization", "")

        // The body is declared as Any, so its shape is only fixed when Gson converts it into the
        // typed list below.
        userService.fetchSubscriptionPackage(loginToken,reqSubPkg).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Only HTTP 200 fills the list; any other code leaves the screen without packages
                // or a message, and a failed call shows a toast.
                if(response.code() == 200){
                    // The untyped body is cast to a list, and the adapter below takes it as
                    // non-null.
                    // The untyped body is read back through Gson as the package list.
                    var subPkgList : MutableList<RespSubscriptionPkg>? = Gson().fromJson(Gson().toJson(response.body()), object : TypeToken<MutableList<RespSubscriptionPkg>>() {}.type)
                    // The layout manager and adapter are attached only inside the callback, so the
                    // list stays blank until a 200 reply arrives.
                    findViewById<RecyclerView>(ViewIds.rvSubPkg).layoutManager = LinearLayoutManager(this@PaymentSubscriptionActivity, LinearLayoutManager.VERTICAL, false)
                    // The adapter reports a tap as a position, and the listener maps that position
                    // back into the same list.
                    findViewById<RecyclerView>(ViewIds.rvSubPkg).adapter = SubscriptionPackageAdapter(this@PaymentSubscriptionActivity,subPkgList!!, object : ChapterSelectListner {
                        // A selected package starts its transaction
                        override fun click(position: Int) {
                            // The tapped package's _id is passed on and becomes
                            // subscriptionModelId in the transaction request.
                            callInitiateTransactionApi(subPkgList!![position]._id!!)
                        }
                    })

                    // An empty list still gets an adapter, and the snackbar on ll_pkg is then the
                    // only sign that nothing came back.
                    if (subPkgList.isEmpty()) {
                        utils.showSnack("No Package Found", findViewById<LinearLayout>(ViewIds.ll_pkg))
                    }
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                Toast.makeText(this@PaymentSubscriptionActivity, "Failed to load packages", Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Sends the org id and the chosen package id. On 200 it starts NewPaymentActivity with "Cost"
     * and "razorpayOrderId" taken from the reply, other status codes do nothing, and a failed call
     * shows a toast.
     */
    fun callInitiateTransactionApi(id : String){
        val loginToken = "Bearer " + Prefs.getString("token", " ")
        var reqTrnInit = ReqTransactionInit()
        reqTrnInit.orgId = Prefs.getString("my_organization", "")
        reqTrnInit.subscriptionModelId = id

        userService.getTransactionInit(loginToken,reqTrnInit).enqueue(object : Callback<RespTransactionInit> {
            override fun onFailure(call: Call<RespTransactionInit>, t: Throwable) {
                Toast.makeText(this@PaymentSubscriptionActivity, "Transaction Initiation Failed", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<RespTransactionInit>, response: Response<RespTransactionInit>) {
                if(response.code() == 200){
                    val intent = Intent(this@PaymentSubscriptionActivity,NewPaymentActivity::class.java)
                    intent.putExtra("Cost",response.body()!!.amount)
                    intent.putExtra("razorpayOrderId",response.body()?.razorpayOrderId)
                    startActivity(intent)
                }
            }
        })
    }
}
