/*
 * Activity that shows the email login layout and routes its login options: the OTP option opens
 * AuthActivity, and the password option starts another instance of this same activity. It also
 * observes the view model's user result and error streams for as long as the activity lives.
 */
package com.talnenia.connect.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.connect.talnenia.R
import com.talnenia.connect.customviews.RegularTextView
import org.koin.android.viewmodel.ext.android.viewModel

class LoginViaEmailActivity : AppCompatActivity() {

    /**
     * Koin provides this view model, scoped to this activity.
     */
    private val loginViewModel: LoginViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.chirm.connect.R.layout.activity_login_via_email)

        findViewById<RegularTextView>(R.id.tvLoginViaOtp).setOnClickListener {
            startActivity(Intent(this, AuthActivity::class.java))
        }

        findViewById<RegularTextView>(R.id.tvLoginViaPassword).setOnClickListener {
            startActivity(Intent(this, LoginViaEmailActivity::class.java))
        }

        findViewById<View>(R.id.makeEmailLoginRipple).setOnClickListener {

        }


        loginViewModel.userResult().observe(this, Observer {

        })

        loginViewModel.userError().observe(this, Observer {

        })
    }
}
