/*
 * Checks an institute code and a batch code against the server, and on a match stores the returned
 * ids and opens the user-details screen. In onCreate, the toolbar, the register button and the
 * keyboard actions are set up. The button requires both fields to be non-blank before it shows the
 * progress bar and calls callCodeCheckApi. That method sends both codes with a bearer token read
 * from Prefs. Each reply path, whether success, error code or failure, hides the progress bar
 * again.
 */
package com.talnenia.connect.views.selfonboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import android.widget.ProgressBar
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.selfonboarding.ReqCodeValidity
import com.talnenia.connect.model.selfonboarding.RespCodeValidity
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity : AppCompatActivity() {

    /**
     * Built when the activity is constructed, before onCreate, and reused for every code check.
     */
    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        findViewById<TextView>(ViewIds.tvToolbarHeading).text="Register User"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            // The toolbar back view acts like the system back action.
            super.onBackPressed()
        }

        findViewById<Button>(ViewIds.btRegister).setOnClickListener {
            // The institute code is checked first, so with both fields blank only the institute
            // field shows an error. The !! throws if the field's text is null.
            if (findViewById<TextInputEditText>(ViewIds.etInstituteCode).text!!.isBlank()){
                findViewById<TextInputEditText>(ViewIds.etInstituteCode).error="Institute Code is Mandatory"
            }
            else if (findViewById<TextInputEditText>(ViewIds.etBatchCode).text!!.isBlank()){
                findViewById<TextInputEditText>(ViewIds.etBatchCode).error="Batch Code is Mandatory"
            }
            else{
                // The progress bar is hidden again when a reply arrives or the call fails.
                findViewById<ProgressBar>(ViewIds.progress).visibility = View.VISIBLE

                callCodeCheckApi()
            }


        }

        // The keyboard action in the institute field moves focus to the batch field. Returning
        // true consumes the action so no default handling runs.
        findViewById<TextInputEditText>(ViewIds.etInstituteCode).setOnEditorActionListener({v: TextView?, actionId: Int, event: KeyEvent? ->
            findViewById<TextInputEditText>(ViewIds.etBatchCode).requestFocus()
            findViewById<TextInputEditText>(ViewIds.etBatchCode).isCursorVisible=true
            true
        })

        // The keyboard action here only hides the keyboard and does not submit the codes.
        findViewById<TextInputEditText>(ViewIds.etBatchCode).setOnEditorActionListener({v: TextView?, actionId: Int, event: KeyEvent? ->
            hideKeyboard(window.decorView.rootView)
            true
        })



    }

    fun callCodeCheckApi(){
        // With no stored token, the default of a single space gives the header "Bearer " followed
        // by that space.
        val token = "Bearer " + Prefs.getString("token", " ")
        val codeValidity = ReqCodeValidity()
        // Both codes are sent untrimmed. The earlier blank check only rejects input that is all
        // whitespace.
        codeValidity.batchCode=findViewById<TextInputEditText>(ViewIds.etBatchCode).text.toString()
        codeValidity.orgCode=findViewById<TextInputEditText>(ViewIds.etInstituteCode).text.toString()
        userService.registerCodeVaidity(token, codeValidity).enqueue(object :
            Callback<List<RespCodeValidity>> {
            override fun onFailure(call: Call<List<RespCodeValidity>>, t: Throwable) {
                Log.i("failed", "failed")
                findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
                Toast.makeText(this@RegisterActivity, "Could not reach server, please try again", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<List<RespCodeValidity>>,
                response: Response<List<RespCodeValidity>>
            ) {

               // Only HTTP 200 counts as success. Any other status, even another 2xx, falls to the
               // generic error toast.
               if (response.code()==200){

                    findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
                   // This shadows the Response parameter, and the !! throws if a 200 reply has no
                   // body.
                   var response = response.body()!!


                   // An empty list means no institute and batch pair matched.
                   if (response.isEmpty()){
                       Toast.makeText(this@RegisterActivity, "Incorrect Institute code/Batch Code", Toast.LENGTH_SHORT).show()
                   }else{
                       // Only the first match is used, and its server ids are saved under fixed
                       // Prefs keys.
                       Prefs.putString("register_batch", response[0].batchId)
                       Prefs.putString("register_institute", response[0].orgId)
                       val intent = Intent(this@RegisterActivity, RegisterUserDetailsActivity::class.java)
                       // The extras carry the codes as typed, while Prefs holds the ids returned
                       // by the server.
                       intent.putExtra("institutecode",findViewById<TextInputEditText>(ViewIds.etInstituteCode).text.toString() )
                       intent.putExtra("batchcode",findViewById<TextInputEditText>(ViewIds.etBatchCode).text.toString())
                       startActivity(intent)
                   }
               } else {
                   findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
                   Toast.makeText(this@RegisterActivity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show()
               }

            }
        })


    }

    protected fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard for the window owning the given view, passing no flags.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
