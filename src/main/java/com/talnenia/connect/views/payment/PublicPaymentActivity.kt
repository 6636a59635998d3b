/*
 * Shows public payment details for the organization tied to this app's package and lets the user
 * go on to PublicPaymentInputActivity. onCreate starts the lookup and wires the pay button; the
 * response fills instName and orgId, which the button later passes along as extras. If the button
 * is tapped before a 200 arrives, or after a failure, both extras are empty strings.
 */
package com.talnenia.connect.views.payment

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.model.selfonboarding.ReqOrgId
import com.talnenia.connect.model.selfonboarding.RespOrgIdV2
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PublicPaymentActivity : AppCompatActivity() {

    val userService: UserService = ApiUtils.getUserService()
    var instName = ""
    var orgId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_payment)

        // The lookup runs asynchronously, so the screen shows first and its texts fill in when the
        // response arrives.
        fetchOrgFromPkg()

        findViewById<MaterialButton>(ViewIds.btnPay).setOnClickListener {
            val intent = Intent(this, PublicPaymentInputActivity::class.java)
            intent.putExtra("instName", instName)
            intent.putExtra("orgId", orgId)
            startActivity(intent)
        }
    }

    fun fetchOrgFromPkg() {
        val body = ReqOrgId()
        // The request body carries only size, set to an empty string.
        body.size = ""

        val callFetchWebUrl =
            userService.fetchOrgFromPkgV2(applicationContext.packageName, body)
        callFetchWebUrl.enqueue(object : Callback<RespOrgIdV2> {
            override fun onResponse(
                call: Call<RespOrgIdV2>,
                response: Response<RespOrgIdV2>
            ) {
                // Any other status leaves the texts at their layout values and both fields empty.
                if (response.code() == 200) {
                    val body = response.body()
                    // Each field falls back to an empty string when missing, so the extras passed
                    // on are never null.
                    instName = body?.name ?: ""
                    orgId = body?.id ?: ""

                    findViewById<TextView>(ViewIds.tvInstName).text = body!!.name
                    findViewById<TextView>(ViewIds.tvTagLine).text = body.tagline
                    findViewById<TextView>(ViewIds.tvUrl).text =
                        "https://${body.prefix}.payhub.example/pay"
                    findViewById<TextView>(ViewIds.tvHelpDesk).text = body.location?.phone ?: ""
                    findViewById<TextView>(ViewIds.tvInstEmail).text =
                        body.location?.email ?: ""

                }

            }

            // Network failures are ignored, with the same result as a non-200 answer.
            override fun onFailure(call: Call<RespOrgIdV2>, t: Throwable) {}

        })
    }
}
