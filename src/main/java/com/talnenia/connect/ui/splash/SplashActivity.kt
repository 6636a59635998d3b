/*
 * Shows the splash screen while it asks the backend for the organisation linked to this app's
 * package name, then picks the next screen. The response callback writes the org's settings into
 * Prefs and Hawk for later screens and may set the logo and title on the bound views. Every
 * outcome of the request ends in startRoute, whether it succeeds, returns a non-200 code or fails.
 * startRoute waits two seconds, then chooses the welcome, login, home, parent module or admin
 * screen from the stored token, login flags and user role. onDestroy drops the pending route so it
 * cannot launch after the activity is gone.
 */
package com.talnenia.connect.ui.splash

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.model.selfonboarding.ReqOrgId
import com.talnenia.connect.model.selfonboarding.RespOrgId
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.appintro.WelcomeActivity
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.FacebookEventHelper
import com.talnenia.connect.utils.LogoUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import com.talnenia.connect.views.homepage.HomepageActivity
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity() {
    @BindView(R.id.appName)
    lateinit var appName: BoldTextView
    @BindView(R.id.app_logo_image)
    lateinit var app_logo_image: ImageView
    private var called = false
    private val isDirectAccess = true

    private val utils: Utils by inject()
    private val logoUtils: LogoUtils by inject()

    val userService: UserService = ApiUtils.getUserService()
    /**
     * Holds the delayed route posted by startRoute; onDestroy clears it.
     */
    var handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        ButterKnife.bind(this)

        fetchOrgFromPkg()

        // The direct-checkout flag always ends up false on launch; the write happens only when the
        // flag was set.
        if (Prefs.getBoolean(Constants.IS_DIRECT_CECKOUT, false)) {
            Prefs.putBoolean(Constants.IS_DIRECT_CECKOUT, false)
        }

    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun fetchOrgFromPkg() {
        val id = ReqOrgId()
        id.size = ""
        // The request is keyed by this app's package name. A failure or a non-200 code goes
        // straight to startRoute without writing any prefs, so earlier cached values stay.
        userService.fetchOrgFromPkg(applicationContext.packageName, id).enqueue(object : Callback<RespOrgId?> {
            override fun onFailure(call: Call<RespOrgId?>, t: Throwable) {
                startRoute()
            }
            override fun onResponse(call: Call<RespOrgId?>, response: Response<RespOrgId?>) {
                if (response.code() == 200) {
                    val id = response.body()

                    // Cache charges and international flag from the org config
                    id?.config?.productPrice?.let { Prefs.putDouble("charges", it) }
                    id?.config?.isInternational?.let { Prefs.putBoolean("isInternational", it) }

                    // The org's own id comes first, then any children. For id A with children B
                    // and C the stored list is [A, B, C]; an empty or null child list leaves just
                    // [A].
                    val allOrganizations = mutableListOf<String>()
                    allOrganizations.add(id!!._id!!)
                    id.childOrganisation?.takeIf { it.isNotEmpty() }?.let { allOrganizations.addAll(it) }
                    Hawk.put("allorgforpackage", allOrganizations)
                    // The logo is loaded and cached only for a non-blank URL; otherwise the
                    // layout's image and any earlier applogo stay.
                    if (id.appLogo != null) {
                        if (id.appLogo?.isNotBlank() == true) {
                            Picasso.get().load(id.appLogo).into(app_logo_image)
                            Prefs.putString("applogo", id.appLogo)
                        }
                    }

                    // app_name falls back to the org name when appName is null or blank, but the
                    // on-screen label changes only for a non-blank appName.
                    if (id.appName != null) {
                        if (id.appName?.isNotBlank() == true) {
                            appName.setText(id.appName)
                            Prefs.putString("app_name", id.appName)
                        } else {
                            Prefs.putString("app_name", id.name)
                        }
                    } else {
                        Prefs.putString("app_name", id.name)
                    }
                    Prefs.putString("my_organization", id._id)
                    // Store Facebook Pixel ID
                    id.extras?.let { extras ->
                        Prefs.putString("fb_pixel_id", extras.pixel_id)
                    }

                    // Initialize Facebook Pixel for this organization
                    FacebookEventHelper.initialize(this@SplashActivity, application as android.app.Application)

                    id.store?.let { store ->
                        store.isPublic?.let { Prefs.putBoolean("publicstorevisible", it) }
                        store.theme?.let { Prefs.putString("publicstorethemecolor", it) }
                    }
                    id.csmId?.let { Prefs.putString("csm_id", it) }
                    // Cache parent module config from org response
                    val parentModuleEnabled = id.parent?.parentModule ?: false
                    Prefs.putBoolean("parent_module_enabled", parentModuleEnabled)
                    val parentIntroLaunchStatus = id.parent?.introLaunchStatus ?: false
                    Prefs.putBoolean("parent_intro_launch_status", parentIntroLaunchStatus)
                    val parentOnboardingStatus = id.parent?.onboardingStatus ?: false
                    Prefs.putBoolean("parent_onboarding_status", parentOnboardingStatus)

                    // Social links are passed through even when null, unlike the let-guarded
                    // values above.
                    Prefs.putString("facebook", id.socialMedia?.facebook)
                    Prefs.putString("twitter", id.socialMedia?.twitter)
                    Prefs.putString("youtube", id.socialMedia?.youtube)
                    id.misc.upSelling?.let { Prefs.putBoolean("upselling", it) }
                    startRoute()
                } else {
                    startRoute()
                }
            }
        })
    }

    private fun startRoute() {
        // The network callback can arrive after the activity is destroyed; returning here avoids
        // posting a route for a finished screen.
        if (isDestroyed) return
        // The introsliders string resource sets the welcome flag: "true" means show the welcome
        // screen, "false" means skip it, and any other value keeps the stored flag.
        val introStatus = getString(R.string.introsliders)
        when (introStatus) {
            "true" -> Prefs.putBoolean("NotShownWelcomeActivity", false)
            "false" -> Prefs.putBoolean("NotShownWelcomeActivity", true)
        }

        // The route is chosen two seconds later on the handler, and prefs are read only then,
        // after any writes from the response.
        handler.postDelayed({
            val token = Prefs.getString("token", "")

            // A token alone is not enough. Without one of the three logged-in flags the flow
            // matches the no-token case: the welcome screen unless NotShownWelcomeActivity is
            // true, otherwise login.
            if (token.isNotBlank()) {
                if (
                    Prefs.getBoolean("loggedIn", false) ||
                    Prefs.getBoolean("admin_logged_in", false) ||
                    Prefs.getBoolean("parent_logged_in", false)
                ) {
                    startQuizActivity()
                } else if (!Prefs.getBoolean("NotShownWelcomeActivity", false)) {
                    startWelcomeActivity()
                } else {
                    startLoginActivity()
                }
            } else {
                if (!Prefs.getBoolean("NotShownWelcomeActivity", false)) {
                    startWelcomeActivity()
                } else {
                    startLoginActivity()
                }
            }
        }, 2000)
    }

    private fun startWelcomeActivity() {
        called = true
        utils.startNewActivity(this, null, WelcomeActivity::class.java)
        finish()
    }

    private fun startLoginActivity() {
        called = true
        utils.startNewActivity(this, null, AuthActivity::class.java)
        finish()
    }

    private fun startQuizActivity() {
        // Role defaults to 1 when unset. Role 1, or role 4 marked as a dummy user, opens the home
        // page; role 6 opens the parent dashboard; any other value, such as 2 or a real role-4
        // user, opens the admin home.
        val role = Prefs.getInt("user_role", 1)

        if (
            role == 1 ||
            (role == 4 && Prefs.getBoolean("is_dummy_user", false))
        ) {
            called = true
            utils.startNewActivity(this, null, HomepageActivity::class.java)
            finish()
        } else if (role == 6) {
            called = true
            // The parent dashboard is opened by module name and class-name string through
            // ModuleNavigationHelper, not by a class reference.
            ModuleNavigationHelper.installAndLaunchModule(
                this,
                "parentModule",
                "com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity"
            )
            finish()
        } else {
            called = true
            utils.startNewActivity(this, null, AdminHomePageActivity::class.java)
            finish()
        }
    }
}
