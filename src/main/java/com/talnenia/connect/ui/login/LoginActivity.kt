/*
 * Drives the login screen. On start it shows any cached logo and asks the server which
 * organisation owns this app's package name. Users already signed in go straight to the user or
 * admin home page. A login tap checks the username and password fields and hands them to
 * LoginViewModel as an email or phone login, and the results come back through the LiveData
 * observers set in loginViewModelObserve. fetchOrgFromPkg and the login observer share state
 * through Hawk: the observer only completes the login once the package lookup has stored
 * "allorgforpackage", and otherwise it runs the lookup again.
 */
package com.talnenia.connect.ui.login

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import butterknife.BindView
import butterknife.ButterKnife

import com.chirm.connect.R
import com.google.android.material.textfield.TextInputEditText
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.analysis.Roles
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.model.selfonboarding.ReqOrgId
import com.talnenia.connect.model.selfonboarding.RespOrgId
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.utils.LogoUtils
import com.talnenia.connect.utils.StoreList
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.connect.views.payment.PublicPaymentInputActivity
import com.talnenia.connect.views.selfonboarding.OrgBatchesActivity

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Open so it can be subclassed. Koin resolves the injected helpers and the view model lazily, on
 * first use.
 */
open class LoginActivity : AppCompatActivity() {

    /**
     * Bound by ButterKnife in onCreate, so it must not be touched before ButterKnife.bind runs.
     * fetchOrgFromPkg makes it visible when the server returns a non-blank payment link.
     */
    @BindView(R.id.tvPayment)
    lateinit var tvPayment: RegularTextView

    private val utils: Utils by inject()


    private val logoUtils: LogoUtils by inject()

    private val loginViewModel: LoginViewModel by viewModel()


    private val toolbarHelper: ToolbarHelper by inject()


    @BindView(R.id.app_logo_image)
    lateinit var app_logo_image: ImageView

    /**
     * Retrofit service created once per activity instance; fetchOrgFromPkg is its only caller
     * here.
     */
    val userService: UserService = ApiUtils.getUserService()


    /**
     * Replaced by the server's payment link in fetchOrgFromPkg when that link is non-blank.
     */
    var paymentLink: String = "https://www.google.com/"

    /**
     * Organisation id resolved from the package name. It stays empty until the lookup succeeds
     * with an id, and it is the value the login button passes to startLogin.
     */
    var orgId: String = ""

    /**
     * Maps each organisation id to its amount, filled from the login response and saved through
     * StoreList; a repeated id keeps the last amount.
     */
    var map: HashMap<String, Int> = HashMap()


    /**
     * Maps each organisation id to the full Organisation; stored in Hawk under "orgmap" after
     * login.
     */
    var orgMap: HashMap<String, Organisation> = HashMap()


    /**
     * Product id from the launching intent, passed on to the forgot-password, email-login and
     * organisation-selection screens; stays empty when the extra is absent.
     */
    var productid: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)
        ButterKnife.bind(this)

        // Shows the logo cached by an earlier package lookup at once, before the network reply
        // arrives.
        if (Prefs.getString("applogo", "").isNotBlank()) {
            Picasso.get().load(Prefs.getString("applogo", "")).into(app_logo_image)
        }

        if (intent.getStringExtra("productid") != null) {
            productid = intent.getStringExtra("productid")!!
        }
        //get the package name
        //fetch the organization id based on package
        fetchOrgFromPkg()

        //set font
        findViewById<RegularTextView>(com.connect.talnenia.R.id.forgotPassword).setTypeface(utils.boldFont)

        findViewById<RegularTextView>(com.connect.talnenia.R.id.registerNow).setTypeface(utils.boldFont)

        findViewById<TextView>(com.connect.talnenia.R.id.makeLogin).setTypeface(utils.boldFont)

        findViewById<TextInputEditText>(com.connect.talnenia.R.id.userName).setTypeface(utils.regularFont)

        findViewById<TextInputEditText>(com.connect.talnenia.R.id.password).setTypeface(utils.regularFont)


        // Set on every visit to this screen, whatever the login state.
        Prefs.putBoolean("firstvisit", true)

        findViewById<RegularTextView>(com.connect.talnenia.R.id.registerNow).setOnClickListener {
            utils.startNewActivity(this, null, OrgBatchesActivity::class.java)
        }

        // Hands the module name and the target activity's class name to ModuleNavigationHelper.
        findViewById<ConstraintLayout>(com.connect.talnenia.R.id.openStore).setOnClickListener {
            ModuleNavigationHelper.installAndLaunchModule(
                this,
                "marketPlace",
                "com.talnenia.marketplace.ui.privatestore.view.PrivateStoreLandingActivity"
            )
        }

        tvPayment.setOnClickListener {

            startActivity(Intent(this, PublicPaymentInputActivity::class.java))
        }


        // Users already signed in skip the form. loggedIn is checked before admin_logged_in, so if
        // both are set the user home page wins. The result observers are registered only when
        // neither flag is set.
        if (Prefs.getBoolean("loggedIn", false)) {
            utils.startNewActivity(this, null, HomepageActivity::class.java)
            finish()
        } else if (Prefs.getBoolean("admin_logged_in", false)) {
            utils.startNewActivity(this, null, AdminHomePageActivity::class.java)
            finish()
        } else {
            loginViewModelObserve()
        }


        // Hides the spinner only when the loader emits false; true or null leave it as it is.
        loginViewModel.userLoader().observe(this, Observer {
            if (it != null && !it) {
                findViewById<ProgressBar>(com.connect.talnenia.R.id.progress).visibility = View.INVISIBLE
            }
        })


        findViewById<RegularTextView>(com.connect.talnenia.R.id.forgotPassword).setOnClickListener {

            val intent = Intent(this, AuthActivity::class.java)
            intent.putExtra("productid", productid)
            startActivity(intent)
            finish()
        }


        // Passes orgId as fetched so far, which may still be empty if the package lookup has not
        // answered.
        findViewById<RelativeLayout>(com.connect.talnenia.R.id.makeLoginRipple).setOnClickListener {
            startLogin(orgId)
        }


        findViewById<RegularTextView>(com.connect.talnenia.R.id.tvLoginViaEmail).setOnClickListener {

            val intent = Intent(this, LoginViaEmailActivity::class.java)
            intent.putExtra("productid", productid)
            startActivity(intent)
            finish()
        }


    }


    /**
     * Both fields must be longer than two characters, so "ab" gets a message and "abc" passes.
     * With a connection, the spinner replaces the button and the username picks the login type.
     * Email is tested before mobile, so input that matches both is sent as "loginviaemail", and
     * input that matches neither brings the button back. The login result arrives through the
     * observers in loginViewModelObserve, not here.
     */
    private fun startLogin(orgId: String) {

        if (findViewById<TextInputEditText>(com.connect.talnenia.R.id.userName).text.toString().length >
            2 && findViewById<TextInputEditText>(com.connect.talnenia.R.id.password).text.toString().length > 2
        ) {
            if (utils.isConnectedToInternet()) {
                findViewById<ProgressBar>(com.connect.talnenia.R.id.progress)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(com.connect.talnenia.R.id.makeLoginRipple).visibility = View.INVISIBLE

                if (utils.isValidEmail(findViewById<TextInputEditText>(com.connect.talnenia.R.id.userName).text.toString())) {
                    loginViewModel.makeLoginOnServer(
                        findViewById<TextInputEditText>(com.connect.talnenia.R.id.userName).text.toString(),
                        findViewById<TextInputEditText>(com.connect.talnenia.R.id.password).text.toString(),
                        "loginviaemail"
                    )
                } else if (utils.isValidMobile(findViewById<TextInputEditText>(com.connect.talnenia.R.id.userName).text.toString())) {
                    loginViewModel.makeLoginOnServer(
                        findViewById<TextInputEditText>(com.connect.talnenia.R.id.userName).text.toString(),
                        findViewById<TextInputEditText>(com.connect.talnenia.R.id.password).text.toString(),
                        "loginviaphoneno"
                    )
                } else {
                    findViewById<ProgressBar>(com.connect.talnenia.R.id.progress)?.visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(com.connect.talnenia.R.id.makeLoginRipple).visibility = View.VISIBLE
                    Toast.makeText(this, "Invalid Input", Toast.LENGTH_SHORT).show()
                }
            } else {
                // The button is still visible on this path because it is hidden only after the
                // connection check.
                utils.showError("No internet connection")
            }
        } else {
            utils.showMessage("Please fill username & password")
        }
    }


    /**
     * On Android O and later it returns the ANDROID_ID secure setting. On older versions, or if
     * that read throws, it returns the sum of seven Build string lengths, each taken modulo 10, so
     * the result lies between 0 and 63. For example, lengths 12, 6, 8, 20, 15, 7 and 9 give
     * 2+6+8+0+5+7+9 = 37, returned as "37".
     */
    fun getUUID(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                (Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                    Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 +
                    Build.HOST.length % 10 + Build.MANUFACTURER.length % 10 +
                    Build.ID.length % 10).toString()
            }
        } else {
            (Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.MANUFACTURER.length % 10 + Build.ID.length % 10).toString()
        }
    }


    /**
     * Registers the result and error observers with this activity as lifecycle owner; onCreate
     * calls it only when no login flag is set.
     */
    private fun loginViewModelObserve() {
        loginViewModel.userResult().observe(this, Observer { user: UserResponse? ->

            if (user == null) {
                utils.showError("Unable to get user")
            } else {
                utils.showMessage("Welcome ")
                // Fills both maps from every organisation in the response. The maps are fields, so
                // entries from an earlier login in the same activity remain unless they are
                // overwritten.
                for (i in 0 until user.user.organisations.size) {
                    map.put(
                        user.user.organisations[i].id,
                        user.user.organisations[i].amount
                    )

                    orgMap[user.user.organisations[i].id] = user.user.organisations[i]
                }
                StoreList.saveMap(map, this)
                Hawk.put("orgmap", orgMap)

                Hawk.put("organisation", user.user.organisations)


                // Written by fetchOrgFromPkg; null means the package lookup has not yet succeeded.
                val orgslist: ArrayList<String>? = Hawk.get("allorgforpackage")

                if (orgslist != null) {

                    val somelist = ArrayList<Roles>()


                    // Keeps only active roles whose orgId is the package's organisation or one of
                    // its child organisations.
                    for (i in user.user.roles.indices) {
                        if (orgslist.contains(user.user.roles[i].orgId) && user.user.roles[i].active) {

                            somelist.add(user.user.roles[i])

                        }
                    }

                    Hawk.put("roleslist", somelist)


                    Log.i("org_id", user.user.organisations.toString())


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


                    // Sends the stored push token to the server once the profile data has been
                    // saved.
                    val firebaseToken = Prefs.getString("firebase_token", "")
                    loginViewModel.sendTokenOnServer(firebaseToken)

                    // finish removes the login screen from the back stack, so Back does not return
                    // to it.
                    val intent = Intent(this, SelectOrganisation::class.java)
                    intent.putExtra("productid", productid)
                    startActivity(intent)

                    finish()
                } else {

                    // Without the package organisation list the roles cannot be filtered. The form
                    // is restored and the lookup runs again, and the user must submit the login
                    // again after it succeeds.
                    findViewById<ProgressBar>(com.connect.talnenia.R.id.progress)?.visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(com.connect.talnenia.R.id.makeLoginRipple).visibility = View.VISIBLE
                    fetchOrgFromPkg()

                }
            }
        })


        // Any non-null error message restores the button and is shown to the user.
        loginViewModel.userError().observe(this, Observer { errorMessage: String? ->
            if (errorMessage != null) {
                findViewById<ProgressBar>(com.connect.talnenia.R.id.progress)?.visibility = View.INVISIBLE
                findViewById<RelativeLayout>(com.connect.talnenia.R.id.makeLoginRipple).visibility = View.VISIBLE
                utils.showMessage(errorMessage)
            }
        })
    }


    /**
     * View model resources are released only when the user is not logged in, so they stay in place
     * after a successful login.
     */
    override fun onDestroy() {
        if (!loginViewModel.isLoggedIn()) {
            loginViewModel.disposeElements()
        }
        super.onDestroy()
    }


    /**
     * Asks the server for the organisation bound to this app's package name. It is called from
     * onCreate, and again from the login observer when the organisation list is missing.
     * Retrofit's enqueue delivers callbacks on the Android main thread, so the callbacks update
     * views directly.
     */
    fun fetchOrgFromPkg() {

        val reqorgId = ReqOrgId()
        reqorgId.size = ""
        userService.fetchOrgFromPkg(applicationContext.packageName, reqorgId)
            .enqueue(object : Callback<RespOrgId> {
                override fun onFailure(call: Call<RespOrgId>, t: Throwable) {

                    // Only an exact match of this host-resolution message gets the weak-connection
                    // toast; any other failure shows "Invalid Request".
                    if (t.localizedMessage == "Unable to resolve host \"api.example\": No address associated with hostname") {
                        Toast.makeText(
                            this@LoginActivity,
                            "You Internet connection seems \n weak or poor!!", Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(this@LoginActivity, "Invalid Request", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(call: Call<RespOrgId>, response: Response<RespOrgId>) {

                    // Only status 200 is processed; any other code shows the response's status
                    // message.
                    if (response.code() == 200) {

                        if (response.body() != null) {

                            if (response.body()!!.get_id() != null) {
                                orgId = response.body()!!.get_id()!!
                            }

                            // Holds the parent id first, then any child organisation ids; on login
                            // this list filters the user's roles.
                            val orgslist: ArrayList<String> = ArrayList()
                            response.body()!!.get_id()?.let { orgslist.add(it) }
                            if (response.body()!!.childOrganisation != null && response.body()!!.childOrganisation!!.isNotEmpty()) {
                                orgslist.addAll(response.body()!!.childOrganisation!! as ArrayList<String>)
                            }

                            Hawk.put("allorgforpackage", orgslist)


                            // A non-blank logo replaces the image and is cached for the next
                            // start.
                            if (response.body()!!.appLogo != null && response.body()!!.appLogo!!.isNotBlank()) {
                                Picasso.get().load(response.body()!!.appLogo).into(app_logo_image)
                                Prefs.putString("applogo", response.body()!!.appLogo)

                            }

                            // A non-blank appName is stored. A blank appName falls back to the
                            // organisation name, and a null appName leaves the stored value as it
                            // was.
                            if (response.body()!!.appName != null && response.body()!!.appName!!.isNotBlank()) {
                                Prefs.putString("app_name", response.body()!!.appName)
                            } else if (response.body()!!.appName != null) {
                                Prefs.putString("app_name", response.body()!!.name)
                            }

                            if (response.body()!!.paymentLink != null && response.body()!!.paymentLink!!.isNotBlank()) {
                                tvPayment.visibility = View.VISIBLE
                                paymentLink = response.body()!!.paymentLink!!

                            }
                        }


                        // A blank theme stores the default colour, a non-blank theme is stored as
                        // given, and a null theme stores nothing. The store organisation name is
                        // written whenever store is present.
                        if (response.body()!!.store != null) {
                            if (response.body()?.store?.isPublic != null) {
                                Prefs.putBoolean("publicstorevisible", response.body()?.store?.isPublic!!)
                            }

                            if (response.body()?.store?.theme != null && response.body()?.store?.theme!!.isBlank()) {
                                Prefs.putString("publicstorethemecolor", "#0088FF")
                            } else if (response.body()?.store?.theme != null) {
                                Prefs.putString("publicstorethemecolor", response.body()?.store?.theme)
                            }

                            Prefs.putString("storeorgname", response.body()?.name)
                        }
                    } else {
                        Toast.makeText(this@LoginActivity, response.message(), Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }
}
