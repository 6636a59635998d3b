/*
 * Confirms who is paying before a public payment, using a one-time code for a phone number or a
 * password for an email, then opens PublicPaymentGatewayActivity with a created order. onCreate
 * reads the payment details from the intent, sets up the screen for email or phone, and asks
 * LoginViewModel whether the user exists. The verify result sets isRegister and batchId, which
 * later steps read. New phone users go through verifyOtp and self-registration, while others log
 * in through the view model. Every successful path stores a token under "temp_token" in Prefs
 * before initTransaction reads it back to create the order.
 */
package com.talnenia.connect.views.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.mukesh.OnOtpCompletionListener
import com.mukesh.OtpView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.model.payment.ReqInitPublicPaymentGateway
import com.talnenia.connect.model.payment.RespInitPublicPaymentGateway
import com.talnenia.connect.model.selfonboarding.ReqSelfRegister
import com.talnenia.connect.model.selfonboarding.ReqVerifyOtp
import com.talnenia.connect.model.selfonboarding.RespSelfRegister
import com.talnenia.connect.model.selfonboarding.RespVerifyOtp
import com.talnenia.connect.model.selfonboarding.RespVerifyUser
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.utils.Utils
import org.json.JSONObject
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PublicPaymentOtpActivity : AppCompatActivity(), OnOtpCompletionListener {

    /**
     * Holds the phone number, or the email address when isEmail is true, and is sent to every
     * login, OTP and registration call.
     */
    var phno = ""
    var note = ""
    var name = ""
    var instName =""
    var amount = 0
    var orgId = ""
    var isEmail = false
    private val loginViewModel: LoginViewModel by inject()

    val userService = ApiUtils.userService

    private val utils: Utils by inject()

    /**
     * Stays false until the verify response reaches processUserLogin, so a code completed before
     * then takes the login path rather than verification.
     */
    var isRegister = false
    /**
     * Comes from the verify response and is forwarded both to registration and to the gateway
     * screen.
     */
    var batchId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_payment_otp)

        // The caller must supply Mno, Note, Name, InstName and OrgId, because !! throws when any
        // of them is missing.
        amount = intent.getIntExtra("Amount", 0)
        phno = intent.getStringExtra("Mno")!!
        note = intent.getStringExtra("Note")!!
        name = intent.getStringExtra("Name")!!
        instName = intent.getStringExtra("InstName")!!
        orgId = intent.getStringExtra("OrgId")!!
        isEmail = intent.getBooleanExtra("isEmail", false)

        // In email mode the button submits the typed password. In phone mode it only asks for a
        // new OTP, and the code is submitted by the OtpView completion callback instead.
        if (isEmail) {
            findViewById<EditText>(ViewIds.etEmailPassword).visibility = View.VISIBLE
            findViewById<OtpView>(ViewIds.otp_view).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvVerifyHeader).text = "Verify Password"
            findViewById<TextView>(ViewIds.tvInfoText).text = "Enter password associated with email $phno"
            findViewById<MaterialButton>(ViewIds.btnPay).text = "Pay"
        } else {
            findViewById<EditText>(ViewIds.etEmailPassword).visibility = View.GONE
            findViewById<OtpView>(ViewIds.otp_view).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvVerifyHeader).text = "Verify OTP"
            findViewById<TextView>(ViewIds.tvInfoText).text = "Enter the 4-digit OTP we sent to your Phone Number $phno"
            findViewById<MaterialButton>(ViewIds.btnPay).text = "Resend OTP"
        }

        findViewById<OtpView>(ViewIds.otp_view).setOtpCompletionListener(this)

        findViewById<TextView>(ViewIds.tvPaying).text = "$phno is paying"
        findViewById<TextView>(ViewIds.tvAmount).text = amount.toString()
        findViewById<TextView>(ViewIds.tvInstName).text = "to $instName"

        // INVISIBLE rather than GONE keeps the note's space in the layout when there is no note.
        if (note.isNullOrBlank()) {
            findViewById<MaterialTextView>(ViewIds.mtvNotes).visibility = View.INVISIBLE
        } else {
            findViewById<MaterialTextView>(ViewIds.mtvNotes).visibility = View.VISIBLE
            findViewById<MaterialTextView>(ViewIds.mtvNotes).text = note
        }

        // The answer arrives asynchronously through verifyUserLiveData, which is observed below.
        if (isEmail) loginViewModel.verifyUserByEmail(phno, orgId) else loginViewModel.verifyUserExistence(phno, orgId)

        loginViewModel.verifyUserLiveData.observe(this, Observer {
            if (it != null) {
                processUserLogin(it)
            }
        })

        loginViewModel.verifyUserErrorLiveData.observe(this, Observer {
            Toast.makeText(this, "Unable to verify user!", Toast.LENGTH_SHORT).show()
        })

        loginViewModel.otpSendSuccess().observe(this, Observer {
            Toast.makeText(this, "OTP sent successfully", Toast.LENGTH_SHORT).show()
        })

        loginViewModel.loginOtpError().observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        // The token is saved first because initTransaction reads it from Prefs, not from this
        // result.
        loginViewModel.userResult().observe(this, Observer {
            if (it != null) {
                Prefs.putString("temp_token", it.token)
                initTransaction(note, orgId, amount)
            }
        })

        loginViewModel.userError().observe(this, Observer {

        })

        findViewById<MaterialButton>(ViewIds.btnPay).setOnClickListener {
            if (isEmail) {
                if (!findViewById<EditText>(ViewIds.etEmailPassword).text.isNullOrBlank()) {
                    loginViewModel.makeLoginOnServer(phno, findViewById<EditText>(ViewIds.etEmailPassword).text.toString(), "loginviaemail")
                } else {
                    Toast.makeText(this, "Please enter a valid password", Toast.LENGTH_SHORT).show()
                }
            } else loginViewModel.getOtpFromServer(phno)
        }
    }

    /**
     * Saves whether the user must register and which batch applies, then moves to the next step. A
     * new email user is registered, which puts a password in their inbox, and existing email users
     * just get their prompt updated. Phone users are always sent an OTP, whether they are new or
     * existing.
     */
    private fun processUserLogin(loginInfo: RespVerifyUser) {
        isRegister = loginInfo.shouldRegister
        batchId = loginInfo.batchId

        if (isEmail) {
            if (isRegister) {
                callEmailSelfRegisterApi()
                findViewById<TextView>(ViewIds.tvInfoText).text = "Enter the password that we sent to your Email $phno"
            } else {
                findViewById<TextView>(ViewIds.tvInfoText).text = "Enter the password associated with your Email $phno"
            }
        } else {
            loginViewModel.getOtpFromServer(phno)
        }
    }

    /**
     * For a new user the code is checked with verifyOtp, which then registers the user. Otherwise
     * it is used directly as the login credential. A null code does nothing.
     */
    override fun onOtpCompleted(otp: String?) {
        if (otp != null) {
            if (isRegister) {
                val view = window.decorView.rootView
                hideKeyboard(view)
                callVerifyOtp(otp)
            } else {
                val view = window.decorView.rootView
                hideKeyboard(view)
                loginViewModel.makeLoginOnServer(phno, otp, "loginviaotp")
            }
        }
    }

    /**
     * Creates a gateway order for the amount and notes using the token saved in Prefs. On success
     * it hands the order id, the amount returned by the server, orgId, notes and batchId to
     * PublicPaymentGatewayActivity.
     */
    fun initTransaction(notes: String, orgId: String, amount: Int) {
        val token = Prefs.getString("temp_token","")

        val req = ReqInitPublicPaymentGateway()

        req.amountNotes = notes
        req.orgId = orgId
        req.paymentAmount = amount

        userService.initPublicPaymentGateway(token, req).enqueue(object : Callback<RespInitPublicPaymentGateway> {
            override fun onFailure(call: Call<RespInitPublicPaymentGateway>, t: Throwable) {
                Toast.makeText(this@PublicPaymentOtpActivity, "Error while initiating transaction", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<RespInitPublicPaymentGateway>, response: Response<RespInitPublicPaymentGateway>) {
                // A missing body, which includes any non-2xx response, shows the error toast and
                // stops without opening the gateway.
                val response = response.body() ?: run {
                    Toast.makeText(this@PublicPaymentOtpActivity, "Error while initiating transaction", Toast.LENGTH_SHORT).show()
                    return
                }

                val intent = Intent(this@PublicPaymentOtpActivity, PublicPaymentGatewayActivity::class.java)
                intent.putExtra("orderId", response.razorpayOrderId)
                intent.putExtra("amount", response.amount)
                intent.putExtra("orgId", orgId)
                intent.putExtra("amountNotes", notes)
                intent.putExtra("batchId", batchId)

                // Clearing the code means a user who comes back from the gateway screen does not
                // see the old OTP.
                findViewById<OtpView>(ViewIds.otp_view).setText("")

                startActivity(intent)
            }

        })
    }

    /**
     * Registers a phone user after their OTP has been verified. A 200 response supplies the token
     * that is stored and used to start the transaction, so registration leads straight into
     * payment.
     */
    fun callSelfRegisterApi() {
        val req = ReqSelfRegister()

        req.batchId = batchId
        req.orgId = orgId

        // A blank name is sent as "Student", so the request never carries an empty name.
        if (name.isNullOrBlank()) req.name = "Student"
        else req.name = name

        req.params = "Student"
        req.phone = phno
        req.email = ""
        req.city  = ""

        userService.registerNewUserV2(req).enqueue(object : Callback<UserResponse> {
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                Log.i("failed","failed")
                Toast.makeText(this@PublicPaymentOtpActivity, "Error registering user", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                // Only exactly 200 counts as success. Other 2xx codes show the registration error.
                if (response.code() == 200) {
                    val res = response.body()!!

                    Prefs.putString("temp_token", res.token)

                    initTransaction(note, orgId, amount)
                } else {
                    Toast.makeText(this@PublicPaymentOtpActivity, "Error registering user", Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Checks the OTP with the server. Unlike initTransaction, it authorises with the "token"
     * preference and a Bearer prefix. Only a 200 whose type equals "success" goes on to
     * callSelfRegisterApi, and every other outcome shows a failure toast.
     */
    fun callVerifyOtp(otp: String) {
        val token = "Bearer " + Prefs.getString("token", " ")

        val req = ReqVerifyOtp()

        req.mobile = phno
        req.otp = otp

        userService.verifyOtp(token, req).enqueue(object : Callback<RespVerifyOtp> {
            override fun onFailure(call: Call<RespVerifyOtp>, t: Throwable) {
                Toast.makeText(this@PublicPaymentOtpActivity, "Failed to verify OTP", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<RespVerifyOtp>, response: Response<RespVerifyOtp>) {
                if (response.code() == 200) {
                    val response = response.body()!!

                    if (response.type == "success") {
                        Toast.makeText(this@PublicPaymentOtpActivity, "OTP verified successfully", Toast.LENGTH_SHORT).show()
                        callSelfRegisterApi()
                    } else {
                        Toast.makeText(this@PublicPaymentOtpActivity, "Failed to verify OTp", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@PublicPaymentOtpActivity, "Failed to verify OTP", Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Registers an email user and shows the server's message. It does not start a transaction,
     * because the user still has to enter the password and press Pay, which logs in and leads to
     * initTransaction through userResult.
     */
    fun callEmailSelfRegisterApi() {
        val request = ReqSelfRegister()

        request.batchId = batchId
        request.orgId = orgId
        if (name.isNullOrBlank()) {
            request.name = "Student"
        } else {
            request.name = name
        }
        request.email = phno
        request.city = ""

        userService.registerNewUserViaEmail(request).enqueue(object : Callback<RespSelfRegister> {
            override fun onFailure(call: Call<RespSelfRegister>, t: Throwable) {
                Toast.makeText(this@PublicPaymentOtpActivity, "Error registering user", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<RespSelfRegister>, response: Response<RespSelfRegister>) {
                if (response.code() == 200) {
                    val data = response.body()!!
                    Toast.makeText(this@PublicPaymentOtpActivity, data.message, Toast.LENGTH_LONG).show()
                } else {
                    // Reads the error body as JSON and shows its "message" field. If the body is
                    // not JSON or has no such key, JSONObject throws and the HTTP reason phrase is
                    // shown instead.
                    val errorBody = response.errorBody()!!
                    val gson = errorBody.string()
                    try {
                        val message = JSONObject(gson).get("message").toString()

                        Toast.makeText(this@PublicPaymentOtpActivity, message, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        val message = response.message()

                        Toast.makeText(this@PublicPaymentOtpActivity, message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Hides the soft keyboard using the window token of the given view, so the code entry stops
     * showing once the OTP is complete.
     */
    protected fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }
}
