/*
 * Collects a self-registration form (phone, email, name and city), checks each field and sends a
 * register request with a bearer token read from Prefs. onCreate must run first: it copies the
 * orgId, phone and batchId intent extras into fields that the request later reads. The request is
 * built only after every field passes its check. When the server answers 200, a registration event
 * is logged and AuthActivity is opened. A 422, any other status or a network failure shows a toast
 * instead.
 */
package com.talnenia.connect.model.selfonboarding

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.utils.FacebookEventHelper
import com.talnenia.connect.utils.Validator


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MarketplaceRegisterActivity : AppCompatActivity() {

    val userService: UserService = ApiUtils.getUserService()
    /**
     * These three fields are set once in onCreate and read later when the request is built.
     */
    private var orgId = ""
    private var phone = ""
    private var batchId = ""
    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate( savedInstanceState )
        setContentView( R.layout.activity_marketplace_register )
        if ( intent != null ) {
            // The `!!` throws a NullPointerException if any of the three extras is missing, so
            // callers must always supply orgId, phone and batchId.
            orgId = intent.getStringExtra( "orgId" )!!
            phone = intent.getStringExtra( "phone" )!!
            batchId = intent.getStringExtra( "batchId" )!!
        }
        setupViews()
    }

    private fun setupViews() {
        // The field is prefilled from the intent, and the request sends what is typed here.
        findViewById<TextInputEditText>( ViewIds.etMno ).setText( phone )
        findViewById<Button>( ViewIds.btRequestOtp ).setOnClickListener {
            verifyAndTryRegister()
        }
    }

    // Verify data and call Self Register API.
    private fun verifyAndTryRegister() {
        // Checks run in order (phone, email, name, city) and stop at the first failing field, so
        // only one error shows at a time.
        val hone = findViewById<TextInputEditText>( ViewIds.etMno ).text.toString()
        if ( hone.isEmpty() ) {
            findViewById<TextInputEditText>( ViewIds.etMno ).error = "Invalid phone number"
            return
        }
        // The typed value replaces the intent's phone, so the request and the analytics event both
        // use what the user entered.
        phone = hone
        val email = findViewById<TextInputEditText>( ViewIds.etEmail ).text.toString()
        // An empty email fails before the validator is called; any other text is judged by
        // Validator.checkEmailType.
        if ( email.isEmpty() || !checkEmailType( email ) ) {
            findViewById<TextInputEditText>( ViewIds.etEmail ).error = "Invalid Email"
            return
        }
        val name = findViewById<TextInputEditText>( ViewIds.etName ).text.toString()
        if ( name.isEmpty() ) {
            findViewById<TextInputEditText>( ViewIds.etName ).error = "Invalid Name"
            return
        }

        val city = findViewById<TextInputEditText>( ViewIds.etCity ).text.toString()
        if ( city.isEmpty() ) {
            findViewById<TextInputEditText>( ViewIds.etCity ).error = "Invalid City"
            return
        }
        callSelfRegisterApi()
    }

    fun checkEmailType( email: String ): Boolean = Validator.checkEmailType(email)

    fun callSelfRegisterApi() {
        // The token is read at request time from the Prefs key "token", so a token saved after
        // this screen opened is still used.
        val bearer = "Bearer " + Prefs.getString( "token", " " )
        val reqSelfReg = ReqSelfRegister()
        reqSelfReg.batchId = batchId
        reqSelfReg.orgId = orgId
        // Name, email and city are read again from the views rather than passed in, so the request
        // holds whatever the fields contain when the request is built.
        reqSelfReg.name = findViewById<TextInputEditText>( ViewIds.etName ).text.toString()
        // Every request from this screen registers the user with the fixed value "Student".
        reqSelfReg.params = "Student"
        reqSelfReg.phone = phone
        reqSelfReg.email = findViewById<TextInputEditText>( ViewIds.etEmail ).text.toString()
        reqSelfReg.city = findViewById<TextInputEditText>( ViewIds.etCity ).text.toString()
        // enqueue runs the call in the background, and Retrofit on Android delivers the callbacks
        // on the main thread, so showing toasts and starting activities here is allowed.
        userService.registerNewUser( bearer, reqSelfReg ).enqueue( object : Callback<RespSelfRegister> {
            override fun onResponse( call: Call<RespSelfRegister>, response: Response<RespSelfRegister> ) {
                // Only an exact 200 counts as success; a 201 or any other status except 422 falls
                // through to the generic failure toast.
                if ( response.code() == 200 ) {
                    val body = response.body()
                    FacebookEventHelper( this@MarketplaceRegisterActivity, application ).logPublicStoreRegistration( phone )
                    val intent = Intent( this@MarketplaceRegisterActivity, AuthActivity::class.java )
                    // FLAG_ACTIVITY_SINGLE_TOP reuses an AuthActivity already at the top of the
                    // task instead of stacking a second copy.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity( intent )
                }
                else if ( response.code() == 422 ) {
                    Toast.makeText( this@MarketplaceRegisterActivity, "User Already exist", Toast.LENGTH_SHORT ).show()
                } else {
                    Toast.makeText( this@MarketplaceRegisterActivity, "Failed to add user!!", Toast.LENGTH_SHORT ).show()
                }
            }

            // A network failure is logged and the user sees a message.
            override fun onFailure( call: Call<RespSelfRegister>, t: Throwable ) {
                Log.i( "failed", "failed", t )
                Toast.makeText( this@MarketplaceRegisterActivity, "Failed to add user!!", Toast.LENGTH_SHORT ).show()
            }
        } )
    }
}
