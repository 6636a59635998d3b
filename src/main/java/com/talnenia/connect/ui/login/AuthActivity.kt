package com.talnenia.connect.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.analysis.Roles
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.utils.StoreList
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The login screen the app starts: phone number or e-mail and password. A result is saved as the session
 * (token, user, organisations and the roles of the package's organisations) and SelectOrganisation follows.
 */
class AuthActivity : AppCompatActivity() {

    /** Carries the SMS consent intent to the screen waiting for an OTP. */
    data class SmsRetrievedEvent(val intent: Intent?)

    private val utils: Utils by inject()
    private val loginViewModel: LoginViewModel by viewModel()
    private var authMode = AuthMode.NONE
    private var productid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        productid = intent.getStringExtra("productid") ?: ""

        findViewById<MaterialButton>(R.id.btnLogin).setOnClickListener { login() }
        findViewById<RegularTextView>(R.id.forgotPassword).setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
        findViewById<RegularTextView>(R.id.tvLoginViaEmail).setOnClickListener {
            startActivity(Intent(this, LoginViaEmailActivity::class.java).putExtra("productid", productid))
        }

        loginViewModel.userResult().observe(this) { user ->
            if (user == null) utils.showError("Unable to get user") else saveSession(user)
        }
        loginViewModel.userError().observe(this) {
            if (it != null) {
                showProgress(false)
                utils.showMessage(it)
            }
        }
    }

    private fun login() {
        val name = findViewById<TextInputEditText>(R.id.userName).text.toString().trim()
        val password = findViewById<TextInputEditText>(R.id.password).text.toString()
        authMode = when {
            utils.isValidEmail(name) -> AuthMode.EMAIL
            utils.isValidMobile(name) -> AuthMode.PHONE
            else -> AuthMode.NONE
        }
        when {
            authMode == AuthMode.NONE -> utils.showMessage("Enter a valid phone number or e-mail")
            password.length < 3 -> utils.showMessage("Please fill username & password")
            !utils.isConnectedToInternet() -> utils.showError("No internet connection")
            else -> {
                showProgress(true)
                loginViewModel.makeLoginOnServer(
                    name, password, if (authMode == AuthMode.EMAIL) "loginviaemail" else "loginviaphoneno"
                )
            }
        }
    }

    /** The keys LoginActivity saves for a login result; roles are kept when active and of the package's organisations. */
    private fun saveSession(user: UserResponse) {
        val amounts = HashMap<String, Int>()
        val orgMap = HashMap<String, Organisation>()
        for (org in user.user.organisations) {
            amounts[org.id] = org.amount
            orgMap[org.id] = org
        }
        StoreList.saveMap(amounts, this)
        Hawk.put("orgmap", orgMap)
        Hawk.put("organisation", user.user.organisations)
        val packageOrgs: ArrayList<String>? = Hawk.get("allorgforpackage")
        val roles = ArrayList<Roles>(user.user.roles.filter { it.active && (packageOrgs == null || packageOrgs.contains(it.orgId)) })
        Hawk.put("roleslist", roles)

        Prefs.putString("userName", user.user.name)
        Prefs.putString("usercity", user.user.extras.city)
        Prefs.putString("userstate", user.user.extras.state)
        Prefs.putString("userImage", user.user.extras.avatar)
        Prefs.putString("token", user.token)
        Prefs.putString("user_id", user.user.userId)
        Prefs.putBoolean("NotShownWelcomeActivity", true)
        Prefs.putString("address", user.user.extras.address)
        Prefs.putString("fathresname", user.user.extras.fathersName)
        Prefs.putString("email", user.user.extras.email)
        loginViewModel.sendTokenOnServer(Prefs.getString("firebase_token", ""))

        startActivity(Intent(this, SelectOrganisation::class.java).putExtra("productid", productid))
        finish()
    }

    private fun showProgress(show: Boolean) {
        findViewById<ProgressBar>(R.id.progress).visibility = if (show) View.VISIBLE else View.INVISIBLE
        findViewById<MaterialButton>(R.id.btnLogin).visibility = if (show) View.INVISIBLE else View.VISIBLE
    }
}
