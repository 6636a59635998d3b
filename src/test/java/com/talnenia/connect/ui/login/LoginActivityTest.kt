/*
 * Runs the login screen from AppSession.loginScreen against a fresh backend for each test. For
 * every seeded role, a login goes through SelectOrganisation and lands on that role's home. A
 * wrong password leaves the screen in place with no token saved. Each link must open its screen,
 * and the store path ends on the product list. The next helper consumes started intents one at a
 * time, so each launch is checked in the order it happens.
 */
package com.talnenia.connect.ui.login

import com.talnenia.connect.AppSession.loginScreen
import com.talnenia.connect.AppSession.waitUntil
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity
import com.talnenia.connect.row
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.connect.views.payment.PublicPaymentInputActivity
import com.talnenia.connect.views.selfonboarding.OrgBatchesActivity
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreAllProductsActivity
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreLandingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend

/**
 * On the login screen the launcher reaches: logging in as each seeded role ends on that role's home (the
 * admin's names the institute); its links.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    @After
    fun stop() = backend.stop()

    /**
     * nextStartedActivity removes the intent it returns, so successive calls see successive
     * launches.
     */
    private fun next(activity: Activity): Intent {
        var started: Intent? = null
        waitUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun eachSeededRoleLogsInAndLandsOnItsHome() {
        // Each row holds a username, a password and the expected home class name; the parent's
        // home is given by SelectOrganisation.PARENT_START.
        for ((user, password, home) in listOf(
            Triple("9000000003", "student123", HomepageActivity::class.java.name),
            Triple("admin@chirm.example", "admin123", AdminHomePageActivity::class.java.name),
            Triple("9000000002", "faculty123", AdminHomePageActivity::class.java.name),
            Triple("parent@chirm.example", "parent123", SelectOrganisation.PARENT_START)
        )) {
            // Preferences are cleared so each role's login starts with no saved state from the
            // role before it.
            Prefs.clear()
            val login = loginScreen()
            login.findViewById<EditText>(R.id.userName).setText(user)
            login.findViewById<EditText>(R.id.password).setText(password)
            login.findViewById<View>(R.id.btnLogin).performClick()
            val select = next(login)
            // Every role first goes through organisation selection.
            assertEquals(SelectOrganisation::class.java.name, select.component?.className)
            // The organisation screen, built from that intent, starts the home by itself, so the
            // home is read as its next launch.
            val organisation = Robolectric.buildActivity(SelectOrganisation::class.java, select).setup().get()
            val landed = next(organisation)
            assertEquals(home, landed.component?.className)
            if (user == "admin@chirm.example") { // the home names the institute whose details the login screen read
                val adminHome = Robolectric.buildActivity(AdminHomePageActivity::class.java, landed).setup().get()
                waitUntil("the institute's name") { adminHome.findViewById<TextView>(R.id.tvInstName).text.toString() == "Chirm Academy" }
            }
        }
    }

    @Test
    fun aWrongPasswordShowsTheServersError() {
        val login = loginScreen()
        login.findViewById<EditText>(R.id.userName).setText("9000000003")
        login.findViewById<EditText>(R.id.password).setText("wrong-pass")
        login.findViewById<View>(R.id.btnLogin).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid credentials" }
        // After the failure the login button is still shown, and the token preference is left at
        // its "" default.
        assertTrue(login.findViewById<View>(R.id.btnLogin).isShown)
        assertEquals("", Prefs.getString("token", ""))
    }

    @Test
    fun theLinksOpenRegistrationPaymentEmailLoginPasswordHelpAndTheStore() {
        val login = loginScreen()
        // Each link's launch is consumed before the next click, so every assertion sees only its
        // own screen.
        for ((link, screen) in listOf(
            R.id.registerNow to OrgBatchesActivity::class.java.name,
            R.id.tvPayment to PublicPaymentInputActivity::class.java.name,
            R.id.tvLoginViaEmail to LoginViaEmailActivity::class.java.name,
            R.id.forgotPassword to ForgotPasswordActivity::class.java.name
        )) {
            login.findViewById<View>(link).performClick()
            assertEquals(screen, next(login).component?.className)
        }
        // The store lists the institute's packages to a visitor, before anyone signs in.
        login.findViewById<View>(R.id.openStore).performClick()
        // The landing screen is built from the store link's intent and starts the all-products
        // screen, which is built from its next launch.
        val landing = Robolectric.buildActivity(PrivateStoreLandingActivity::class.java, next(login)).setup().get()
        val store = Robolectric.buildActivity(PrivateStoreAllProductsActivity::class.java, next(landing)).setup().get()
        val packages = store.findViewById<RecyclerView>(R.id.rvStoreAllProducts)
        // The store should list two packages, and "Physics Crash Course" comes first.
        waitUntil("the store's packages") { packages.adapter?.itemCount == 2 }
        assertEquals("Physics Crash Course", packages.row(0).findViewById<TextView>(R.id.tvStoreCourseTitle).text.toString())
    }
}
