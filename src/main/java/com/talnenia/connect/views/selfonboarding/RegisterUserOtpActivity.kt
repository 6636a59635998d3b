/*
 * Runs the OTP step of self-registration. On create it fills the phone field from the "u_mno"
 * extra and asks LoginViewModel to send an OTP to that number. When the OtpView reports a complete
 * code, the code is sent to verifyOtp. Only a 200 response whose type is "success" goes on to
 * callSelfRegisterApi, which replaces the OTP layout with a result panel. Both requests carry a
 * bearer token from Prefs and run through Retrofit's enqueue, so their callbacks update the views
 * later. The Done button goes back to LoginActivity.
 */
package com.talnenia.connect.views.selfonboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.mukesh.OnOtpCompletionListener
import com.mukesh.OtpView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.selfonboarding.ReqSelfRegister
import com.talnenia.connect.model.selfonboarding.ReqVerifyOtp
import com.talnenia.connect.model.selfonboarding.RespSelfRegister
import com.talnenia.connect.model.selfonboarding.RespVerifyOtp
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.login.LoginActivity
import com.talnenia.connect.ui.login.LoginViewModel
import okhttp3.ResponseBody
import org.json.JSONObject
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterUserOtpActivity : AppCompatActivity(), OnOtpCompletionListener {
    /**
     * Injected through Koin. Here it is used only to ask for an OTP to be sent.
     */
    private val loginViewModel: LoginViewModel by inject()
    val userService: UserService = ApiUtils.getUserService()
    var type = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_user_otp)

        var mOtpView: OtpView = findViewById(ViewIds.otp_view_register);
        mOtpView.setOtpCompletionListener(this)

        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "OTP"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener{
            super.onBackPressed()
        }

        findViewById<EditText>(ViewIds.phone_number_otp_reg).setText(intent.getStringExtra("u_mno"))
        // The number is read back from the field that was just filled, so it matches the "u_mno"
        // extra. Verification and registration read the extra directly again.
        loginViewModel.getOtpFromServer(findViewById<EditText>(ViewIds.phone_number_otp_reg).text.toString())
        Toast.makeText(this,"Sending OTP", Toast.LENGTH_SHORT).show()

        findViewById<Button>(ViewIds.btDone).setOnClickListener{
            val intent = Intent(this,LoginActivity::class.java)
            // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
            // activities above it are cleared. The finish() call below also removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }
    override fun onOtpCompleted(otp: String?) {
        // this is called on last Digit is entered
        val view: View = window.decorView.rootView
        // Uses the root view's window token so the soft keyboard closes before the verification
        // toast and request.
        hideKeyboard(view)
        Toast.makeText(this,"Verifying OTP", Toast.LENGTH_SHORT).show()
        callVerfifyOtp(otp!!)


    }
    /**
     * The header is "Bearer " followed by the stored "token" pref, or a single space when none is
     * stored. Mobile and otp are sent as the request body.
     */
    fun callVerfifyOtp(otp:String){
        val auth = "Bearer "+ Prefs.getString("token", " ")
        val reqVerifyOtpModel = ReqVerifyOtp()
        reqVerifyOtpModel.mobile = intent.getStringExtra("u_mno")
        reqVerifyOtpModel.otp = otp

        userService.verifyOtp(auth, reqVerifyOtpModel).enqueue(object : Callback<RespVerifyOtp> {
            override fun onFailure(call: Call<RespVerifyOtp>, t: Throwable) {
                Toast.makeText(this@RegisterUserOtpActivity,"Failed to verify OTP", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<RespVerifyOtp>,
                response: Response<RespVerifyOtp>
            ) {
                // There are three outcomes. A 200 with type "success" moves on to registration. A
                // 200 with any other type, or any other status, only shows a toast, and the OTP
                // view stays as it is.
                if (response.code() == 200) {
                    var verifyOtpResp = response.body()!!
                    if(verifyOtpResp.type == "success"){
                        Toast.makeText(this@RegisterUserOtpActivity,"OTP verified successfully", Toast.LENGTH_SHORT).show()
                        callSelfRegisterApi()
                    } else {
                        Toast.makeText(this@RegisterUserOtpActivity,"Failed to verify OTp", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@RegisterUserOtpActivity,"Failed to verify OTP", Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Batch and institute ids come from the "register_batch" and "register_institute" prefs, which
     * default to empty. The role sent in params is always "Student". Name, phone and city come
     * from intent extras.
     */
    fun callSelfRegisterApi(){
        val auth = "Bearer "+ Prefs.getString("token", " ")
        val reqSelfRegister = ReqSelfRegister()
        reqSelfRegister.batchId = Prefs.getString("register_batch", "")
        reqSelfRegister.orgId = Prefs.getString("register_institute", "")
        reqSelfRegister.name = intent.getStringExtra("u_name")
        reqSelfRegister.params = "Student"
        reqSelfRegister.phone = intent.getStringExtra("u_mno")
        reqSelfRegister.city = intent.getStringExtra("u_city")
        userService.registerNewUser(auth,reqSelfRegister).enqueue(object : Callback<RespSelfRegister> {
            override fun onFailure(call: Call<RespSelfRegister>, t: Throwable) {
                // A network failure is logged and shown as a toast, and the user stays on the OTP
                // view.
                Log.i("failed","failed")
                Toast.makeText(this@RegisterUserOtpActivity,"Failed to register", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<RespSelfRegister>,
                response: Response<RespSelfRegister>
            ) {
                // On 200, the OTP section is hidden and the response panel shows the server's
                // message with the happy image.
                if (response.code()== 200){
                    var respSelfReg = response.body()
                    findViewById<LinearLayout>(ViewIds.llOtp).visibility = View.GONE
                    findViewById<RelativeLayout>(ViewIds.rlResponse).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.tvResponse).text = respSelfReg!!.message
                    findViewById<ImageView>(ViewIds.imgResponse).setImageDrawable(ContextCompat.getDrawable(this@RegisterUserOtpActivity, R.drawable.ic_iconfinder_05_happy_4927963))
                }
                else {
                    // For any other status, the error body is parsed as JSON and its "message"
                    // field is shown. If the body is not valid JSON, or has no "message" key
                    // (JSONObject.get then throws), the catch shows a generic text instead. Both
                    // paths use the sad image.
                    val responseBody: ResponseBody = response.errorBody()!!
                    val jsonString = responseBody.string()
                    try {
                        val jsonObj: JSONObject = JSONObject(jsonString)
                        val respMessage = jsonObj.get("message").toString()
                        findViewById<LinearLayout>(ViewIds.llOtp).visibility = View.GONE
                        findViewById<RelativeLayout>(ViewIds.rlResponse).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.tvResponse).text = respMessage
                        findViewById<ImageView>(ViewIds.imgResponse).setImageDrawable(ContextCompat.getDrawable(this@RegisterUserOtpActivity, R.drawable.ic_sad))
                    }catch (e:Exception){
                        findViewById<LinearLayout>(ViewIds.llOtp).visibility = View.GONE
                        findViewById<RelativeLayout>(ViewIds.rlResponse).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.tvResponse).text = "Error while registering"
                        findViewById<ImageView>(ViewIds.imgResponse).setImageDrawable(ContextCompat.getDrawable(this@RegisterUserOtpActivity, R.drawable.ic_sad))
                    }

                }
            }
        })
    }

    /**
     * Passing 0 as the flags hides the soft keyboard for the window that owns the given view.
     */
    protected fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.
            INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
