package com.talnenia.connect.ui.appintro

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.login.AuthActivity

/** The intro shown once before the first login; "Get started" marks it shown and opens the login screen. */
class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        findViewById<Button>(R.id.btnGetStarted).setOnClickListener {
            Prefs.putBoolean("NotShownWelcomeActivity", true)
            startActivity(Intent(this, AuthActivity::class.java))
            finish()
        }
    }
}
