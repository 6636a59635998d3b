/*
 * Collects self-registration details and sends them one of two ways, depending on what the etMno
 * field holds. onCreate copies the batch and institute codes from the launching intent into hidden
 * fields, chains keyboard actions from field to field and wires the buttons. onRequestOtpClicked
 * validates the name and etMno, then either calls callSelfRegisterApi or opens
 * RegisterUserOtpActivity with the entered values as extras. callSelfRegisterApi posts a
 * ReqSelfRegister built from Prefs values and the form, and its callback swaps the form ScrollView
 * for a result panel with the server message and an icon. The Request OTP button is hidden at the
 * start of each attempt, and onResume hides the progress bar shown before the OTP screen opens.
 */
package com.talnenia.connect.views.selfonboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.selfonboarding.ReqSelfRegister
import com.talnenia.connect.model.selfonboarding.RespSelfRegister
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.utils.Utils
import org.json.JSONObject
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.regex.Pattern

class RegisterUserDetailsActivity : AppCompatActivity() {

    /**
     * Taken from ApiUtils when the activity is constructed and used only by callSelfRegisterApi to
     * enqueue the registration call.
     */
    val userService: UserService = ApiUtils.userService
    /**
     * Injected lazily through Koin, so it is first resolved when onRequestOtpClicked checks the
     * etMno text.
     */
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_user_details)

        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Register User Details"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener { onBackPressed() }

        // If an extra is missing, getStringExtra returns null and the field stays empty, so it
        // later forwards an empty string.
        findViewById<TextInputEditText>(ViewIds.etBatchCode).setText(intent.getStringExtra("batchcode"))
        findViewById<TextInputEditText>(ViewIds.etInstituteCode).setText(intent.getStringExtra("institutecode"))

        // The fields are hidden but keep their text, which the mobile path forwards as the
        // batchcode and institutecode extras.
        findViewById<TextInputEditText>(ViewIds.etBatchCode).visibility = View.GONE
        findViewById<TextInputEditText>(ViewIds.etInstituteCode).visibility = View.GONE

        // Returns to AuthActivity. CLEAR_TOP drops any activities above an existing AuthActivity
        // in the task, and finish closes this screen as well.
        findViewById<Button>(ViewIds.btDoneRegister).setOnClickListener {
            val intent1 = Intent(this, AuthActivity::class.java)
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent1)
            finish()
        }
        findViewById<Button>(ViewIds.btRequestOtp).setOnClickListener {
            onRequestOtpClicked()
        }

        // Each IME action moves focus on in the order etName, etMno, etEmail, etCity. Returning
        // true consumes the action so the default editor behaviour does not also run.
        findViewById<TextInputEditText>(ViewIds.etName).setOnEditorActionListener { _, _, _ ->
            findViewById<TextInputEditText>(ViewIds.etMno).requestFocus()
            findViewById<TextInputEditText>(ViewIds.etMno).isCursorVisible = true
            true
        }
        findViewById<TextInputEditText>(ViewIds.etMno).setOnEditorActionListener { _, _, _ ->
            findViewById<TextInputEditText>(ViewIds.etEmail).requestFocus()
            findViewById<TextInputEditText>(ViewIds.etEmail).isCursorVisible = true
            true
        }
        findViewById<TextInputEditText>(ViewIds.etEmail).setOnEditorActionListener { _, _, _ ->
            findViewById<TextInputEditText>(ViewIds.etCity).requestFocus()
            findViewById<TextInputEditText>(ViewIds.etCity).isCursorVisible = true
            true
        }
        // The last field has no next field, so its action hides the soft keyboard instead.
        findViewById<TextInputEditText>(ViewIds.etCity).setOnEditorActionListener { _, _, _ ->
            val view = this.window.decorView.rootView
            hideKeyboard(view)
            true
        }



    }


    private fun onRequestOtpClicked() {


        // Hiding the button first blocks repeat taps while this attempt is handled. Each branch
        // below that does not call the server shows it again.
        findViewById<Button>(ViewIds.btRequestOtp).visibility = View.GONE

        // A name passes only if it is not blank and its first character is not a space. For
        // example, " Ann" is rejected even though it is not blank.
        if (!(findViewById<TextInputEditText>(ViewIds.etName).text!!.isBlank() || findViewById<TextInputEditText>(ViewIds.etName).text.toString()
                .get(0) == ' ')
        ) {
            // The same rule applies to etMno. It accepts either an email or a mobile number, and
            // the checks below decide which one it is.
            if (!(findViewById<TextInputEditText>(ViewIds.etMno).text!!.isBlank() || findViewById<TextInputEditText>(ViewIds.etMno).text.toString()
                    .get(
                        0
                    ) == ' ')
            ) {

                // The email check runs first, so text accepted by both checks takes the
                // server-registration path, not the OTP screen.
                if (utils.isValidEmail(findViewById<TextInputEditText>(ViewIds.etMno).text.toString())) {
                    callSelfRegisterApi()
                } else if (utils.isValidMobile(findViewById<TextInputEditText>(ViewIds.etMno).text.toString())) {
                    // This progress bar stays visible while RegisterUserOtpActivity is open and is
                    // hidden by onResume when the user comes back.
                    findViewById<ProgressBar>(ViewIds.progress).visibility = View.VISIBLE
                    val intent =
                        Intent(this, com.talnenia.connect.views.selfonboarding.RegisterUserOtpActivity::class.java)
                    intent.putExtra("batchcode", findViewById<TextInputEditText>(ViewIds.etBatchCode).text.toString())
                    intent.putExtra(
                        "institutecode",
                        findViewById<TextInputEditText>(ViewIds.etInstituteCode).text.toString()
                    )
                    intent.putExtra("u_name", findViewById<TextInputEditText>(ViewIds.etName).text.toString())
                    intent.putExtra("u_mno", findViewById<TextInputEditText>(ViewIds.etMno).text.toString())
                    // u_mno and u_email both carry the etMno text. The etEmail field is not read
                    // anywhere in this flow.
                    intent.putExtra("u_email", findViewById<TextInputEditText>(ViewIds.etMno).text.toString())
                    intent.putExtra("u_city", findViewById<TextInputEditText>(ViewIds.etCity).text.toString())
                    // Marks this launch as the phone-number route for RegisterUserOtpActivity.
                    intent.putExtra("type", "loginviaphoneno")
                    findViewById<Button>(ViewIds.btRequestOtp).visibility = View.VISIBLE
                    startActivity(intent)
                } else {
                    findViewById<Button>(ViewIds.btRequestOtp).visibility = View.VISIBLE
                    Toast.makeText(this, "Invalid Input", Toast.LENGTH_SHORT).show()
                }

            } else {
                findViewById<TextInputEditText>(ViewIds.etMno).error = "Mandatory"
                findViewById<Button>(ViewIds.btRequestOtp).visibility = View.VISIBLE
            }
        } else {
            findViewById<TextInputEditText>(ViewIds.etName).error = "Name is Mandatory"
            findViewById<Button>(ViewIds.btRequestOtp).visibility = View.VISIBLE
        }

    }


    fun callSelfRegisterApi() {
        val regobj = ReqSelfRegister()
        // The batch and org ids come from Prefs, not from the hidden intent-filled fields. Each
        // falls back to an empty string when unset.
        regobj.batchId = Prefs.getString("register_batch", "")
        regobj.orgId = Prefs.getString("register_institute", "")
        regobj.name = findViewById<TextInputEditText>(ViewIds.etName).text.toString()
        // On this path etMno holds the email that passed utils.isValidEmail, so it is sent as the
        // email.
        regobj.email = findViewById<TextInputEditText>(ViewIds.etMno).text.toString()
        regobj.city = findViewById<TextInputEditText>(ViewIds.etCity).text.toString()

        // enqueue runs the call asynchronously. Retrofit on Android delivers these callbacks on
        // the main thread, which lets them change views directly.
        userService.registerNewUserViaEmail(regobj)
            .enqueue(object : Callback<RespSelfRegister?> {
                override fun onResponse(
                    call: Call<RespSelfRegister?>,
                    response: Response<RespSelfRegister?>
                ) {
                    // Only code 200 counts as success. Every other status goes to the 422 branch
                    // or the catch-all branch, which handle it the same way.
                    if (response.code() == 200) {
                        val registerResponse = response.body()
                        findViewById<ScrollView>(ViewIds.scRegister).visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.rlResponseRegister).visibility = View.VISIBLE
                        // The body is assumed present for a 200, and its message is shown in the
                        // result panel.
                        findViewById<TextView>(ViewIds.tvResponseRegister).text = registerResponse!!.message
                        findViewById<ImageView>(ViewIds.imgResponseRegister).setImageDrawable(
                            ContextCompat.getDrawable(
                                this@RegisterUserDetailsActivity,
                                R.drawable.ic_iconfinder_05_happy_4927963
                            )
                        )
                        findViewById<Button>(ViewIds.btRequestOtp).visibility = View.VISIBLE
                    } else if (response.code() == 422) {
                        // string() reads and consumes the error body, so it is read once into a
                        // local and then parsed.
                        val responseError = response.errorBody()!!.string()
                        findViewById<ScrollView>(ViewIds.scRegister).visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.rlResponseRegister).visibility = View.VISIBLE
                        try {
                            // The "message" value is shown, so a body of {"message":"Already
                            // registered"} displays "Already registered". If the body is not JSON
                            // or has no "message" key, the exception falls back to the HTTP reason
                            // phrase from response.message().
                            val jObjError = JSONObject(responseError)
                            findViewById<TextView>(ViewIds.tvResponseRegister).text = jObjError["message"].toString()
                        } catch (e: Exception) {
                            findViewById<TextView>(ViewIds.tvResponseRegister).text = response.message()
                        }

                        findViewById<ImageView>(ViewIds.imgResponseRegister).setImageDrawable(
                            ContextCompat.getDrawable(
                                this@RegisterUserDetailsActivity,
                                R.drawable.ic_sad
                            )
                        )
                        findViewById<Button>(ViewIds.btRequestOtp).visibility = View.VISIBLE
                    } else {
                        // Any status that is neither 200 nor 422 gets the same parsing, fallback
                        // and sad icon as the 422 branch.
                        val responseError = response.errorBody()!!.string()
                        findViewById<ScrollView>(ViewIds.scRegister).visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.rlResponseRegister).visibility = View.VISIBLE
                        try {
                            val jObjError = JSONObject(responseError)
                            findViewById<TextView>(ViewIds.tvResponseRegister).text = jObjError["message"].toString()
                        } catch (e: Exception) {

                            findViewById<TextView>(ViewIds.tvResponseRegister).text = response.message()
                        }



                        findViewById<ImageView>(ViewIds.imgResponseRegister).setImageDrawable(
                            ContextCompat.getDrawable(
                                this@RegisterUserDetailsActivity,
                                R.drawable.ic_sad
                            )
                        )
                        findViewById<Button>(ViewIds.btRequestOtp).visibility = View.VISIBLE
                    }
                }

                // Retrofit calls this when the request produces no HTTP response, for example a
                // network error. The panel then shows a fixed failure text.
                override fun onFailure(call: Call<RespSelfRegister?>, t: Throwable) {
                    Log.i("failed", "failed")
                    findViewById<ScrollView>(ViewIds.scRegister).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.rlResponseRegister).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.tvResponseRegister).text = "Failed to register"

                    findViewById<ImageView>(ViewIds.imgResponseRegister).setImageDrawable(
                        ContextCompat.getDrawable(
                            this@RegisterUserDetailsActivity,
                            R.drawable.ic_sad
                        )
                    )
                }
            })

    }

    override fun onResume() {
        super.onResume()

        // INVISIBLE hides the bar but keeps its layout space, so the screen does not shift when
        // the user returns from the OTP screen.
        findViewById<ProgressBar>(ViewIds.progress).visibility = View.INVISIBLE
    }

    /**
     * Method to check the type of entered email.
     *
     * @param email The email entered
     * @return `true` if the email entered is valid else `false`
     */
    fun checkEmailType(email: String): Boolean {
        return Pattern.compile(
            "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+" +
                    "(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
        ).matcher(email).matches();
    }

    /**
     * Hide the keyboard from the screen
     *
     * @param view Current view of the screen
     */
    protected fun hideKeyboard(view: View) {
        // The root view's window token identifies which window's keyboard to hide, and flag 0
        // requests no special hide behaviour.
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
