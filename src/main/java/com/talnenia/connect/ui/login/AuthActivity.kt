package com.talnenia.connect.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.chirm.connect.R

/**
 * The login screen the app starts: LoginActivity's form and links (login, registration, the store, fee payment, login
 * by e-mail). Its password help opens the reset screen, as LoginActivity's opens this one.
 */
class AuthActivity : LoginActivity() {

    /** Carries the SMS consent intent to the screen waiting for an OTP. */
    data class SmsRetrievedEvent(val intent: Intent?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.forgotPassword).setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
        // The form's button is LoginActivity's login.
        findViewById<View>(R.id.btnLogin).setOnClickListener { findViewById<View>(R.id.makeLoginRipple).performClick() }
    }
}
