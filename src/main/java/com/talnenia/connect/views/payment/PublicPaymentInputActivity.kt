/*
 * Validates a public payment form (amount, phone or email, optional name and note) and passes it
 * on to PublicPaymentOtpActivity along with the institution name and org id. Those two values are
 * filled asynchronously: fetchOrgFromPkg looks up the organization by the app's package name when
 * the screen starts. If Next is pressed before that reply, they are still empty strings. The
 * activity also observes LoginViewModel. A non-null verify result stores the register flag and
 * batch id and requests an OTP for the contact currently entered, and the error and OTP streams
 * show toasts. callSelfRegisterApi builds a registration from the stored batchId.
 */
package com.talnenia.connect.views.payment

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.selfonboarding.ReqOrgId
import com.talnenia.connect.model.selfonboarding.ReqSelfRegister
import com.talnenia.connect.model.selfonboarding.RespSelfRegister
import com.talnenia.connect.model.selfonboarding.RespOrgIdV2
import com.talnenia.connect.model.selfonboarding.RespVerifyUser
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PublicPaymentInputActivity : AppCompatActivity(){
    private val loginViewModel: LoginViewModel by inject()
    private val utils: Utils by inject()
    val userService = ApiUtils.getUserService()
    /**
     * Set by whichever validator matched the contact and forwarded to the OTP screen as "isEmail".
     */
    var isEmail = false
    /**
     * Filled from the verify response in processUserLogin.
     */
    var isRegister = false
    /**
     * Set in processUserLogin and later read by callSelfRegisterApi.
     */
    var batchId = ""
    var instName = ""
    /**
     * Stays empty until fetchOrgFromPkg gets a 200 reply carrying an id.
     */
    var orgId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_payment_input)

        // Started before the button listener is set, but the reply arrives later, so the first
        // taps may forward empty institution fields.
        fetchOrgFromPkg()
        findViewById<MaterialButton>(ViewIds.btnNext).setOnClickListener {
            // Amount checks run in order: blank, then a leading zero, then an Int parse. For
            // example, "05" fails on the zero, "12a" and "3000000000" fail the parse, and " 5"
            // passes the zero check but fails the parse.
            if(findViewById<EditText>(ViewIds.etAmount).text.isBlank()){
                Toast.makeText(this,"Amount is mandatory",Toast.LENGTH_SHORT).show()
            }
            else if(findViewById<EditText>(ViewIds.etAmount).text.toString()[0].toString() == "0"){
                Toast.makeText(this,"Invalid amount",Toast.LENGTH_SHORT).show()}
            else if(findViewById<EditText>(ViewIds.etAmount).text.toString().toIntOrNull() == null){
                Toast.makeText(this,"Invalid amount",Toast.LENGTH_SHORT).show()}
            else{
                // The contact is tested as an email first and only then as a mobile number, so
                // input accepted by both counts as an email.
                if (findViewById<EditText>(ViewIds.etPhoneNo).text.isBlank()) {
                    Toast.makeText(this,"Phone no/email is mandatory",Toast.LENGTH_SHORT).show()
                }
                else{
                    if(utils.isValidEmail(findViewById<EditText>(ViewIds.etPhoneNo).text.toString())) {
                        isEmail = true
                        val intent = Intent(this,PublicPaymentOtpActivity::class.java)
                        intent.putExtra("Mno",findViewById<EditText>(ViewIds.etPhoneNo).text.toString())
                        // "500" becomes 500. Non-digit text, or a value beyond Int range, is
                        // rejected earlier as an invalid amount.
                        intent.putExtra("Amount", findViewById<EditText>(ViewIds.etAmount).text.toString().toInt())
                        intent.putExtra("InstName",instName)
                        intent.putExtra("OrgId",orgId)
                        intent.putExtra("isEmail",isEmail)

                        // A blank name is sent as an empty string, so the "Name" extra is always
                        // present. The same holds for "Note".
                        if(!findViewById<EditText>(ViewIds.etName).text.isBlank())
                            intent.putExtra("Name", findViewById<EditText>(ViewIds.etName).text.toString())
                        else
                            intent.putExtra("Name","")

                        if(!findViewById<EditText>(ViewIds.etNote).text.isBlank())
                            intent.putExtra("Note", findViewById<EditText>(ViewIds.etNote).text.toString())
                        else
                            intent.putExtra("Note","")

                        startActivity(intent)
                    }else if(utils.isValidMobile(findViewById<EditText>(ViewIds.etPhoneNo).text.toString())){
                        isEmail = false
                        val intent = Intent(this,PublicPaymentOtpActivity::class.java)
                        intent.putExtra("Mno",findViewById<EditText>(ViewIds.etPhoneNo).text.toString())
                        intent.putExtra("Amount", findViewById<EditText>(ViewIds.etAmount).text.toString().toInt())
                        intent.putExtra("InstName",instName)
                        intent.putExtra("OrgId",orgId)
                        intent.putExtra("isEmail",isEmail)

                        if(!findViewById<EditText>(ViewIds.etName).text.isBlank())
                            intent.putExtra("Name", findViewById<EditText>(ViewIds.etName).text.toString())
                        else
                            intent.putExtra("Name","")

                        if(!findViewById<EditText>(ViewIds.etNote).text.isBlank())
                            intent.putExtra("Note", findViewById<EditText>(ViewIds.etNote).text.toString())
                        else
                            intent.putExtra("Note","")

                        startActivity(intent)
                    }
                    else{
                        // Reached when the contact passes neither validator.
                        Toast.makeText(this,"Invalid Input",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        //Observing API Live Data
        loginViewModel.verifyUserLiveData.observe(this) { response ->
            if (response != null) {
                // Null values posted to the live data are skipped, so only a real verify response
                // starts the OTP request.
                processUserLogin(response)
            }
        }

        // Each observer is bound to this activity's lifecycle and stops receiving updates once the
        // activity is destroyed.
        loginViewModel.verifyUserErrorLiveData.observe(this) {
            Toast.makeText(this, "Unable to verify user!", Toast.LENGTH_SHORT).show()
        }

        loginViewModel.otpSendSuccess().observe(this) {
            Toast.makeText(this,"OTP sent successfully",Toast.LENGTH_SHORT).show()
        }

        loginViewModel.loginOtpError().observe(this) {
            Toast.makeText(this,it,Toast.LENGTH_SHORT).show()
        }

        loginViewModel.userResult().observe(this) { userInfo ->
        }

        loginViewModel.userError().observe(this) { errorMessage ->
        }
    }

    /**
     * Stores the verify flags first, then requests the OTP. The number is read from the field when
     * the reply arrives, not when verification was requested.
     */
    private fun processUserLogin(loginInfo: RespVerifyUser) {
        isRegister = loginInfo.shouldRegister
        batchId = loginInfo.batchId

        loginViewModel.getOtpFromServer(findViewById<EditText>(ViewIds.etPhoneNo).text.toString())

    }

    /**
     * Fills the request from batchId as set by the last verify response, with the other fields at
     * fixed values. Both callbacks are empty, so the result is not used.
     */
    fun callSelfRegisterApi(){
        val loginToken = "Bearer " + Prefs.getString("token", " ")
        var selfregister = ReqSelfRegister()
        selfregister.batchId = batchId
        selfregister.orgId = "batch"
        selfregister.name = "student"
        selfregister.params = "Student"
        selfregister.phone = "99999999"
        selfregister.email = ""
        selfregister.city = ""

        userService.registerNewUser(loginToken,selfregister).enqueue(object : Callback<RespSelfRegister> {
            override fun onResponse(call: Call<RespSelfRegister>, response: Response<RespSelfRegister>) {
            }

            override fun onFailure(call: Call<RespSelfRegister>, t: Throwable) {
            }
        })
    }

    fun fetchOrgFromPkg(){
        val reqOrgId = ReqOrgId()
        reqOrgId.size = ""
        // The organization is looked up by this app's package name, and this lookup sends no login
        // token.
        userService.fetchOrgFromPkgV2(applicationContext.packageName,reqOrgId).enqueue(object : Callback<RespOrgIdV2> {
            override fun onResponse(call: Call<RespOrgIdV2>, response: Response<RespOrgIdV2>) {
                if(response.code() == 200) {
                    // A missing name or id falls back to an empty string, while a non-200 reply or
                    // a failed call keeps the earlier values.
                    instName = response.body()?.name ?: ""
                    orgId = response.body()?.id ?: ""
                }
            }

            override fun onFailure(call: Call<RespOrgIdV2>, t: Throwable) {

            }
        })
    }
}
