/*
 * Exercises the admin home under Robolectric against a local backend, with the session set up by
 * AppSession.signIn for a given role. home signs in, then builds the home activity, optionally
 * from an intent, and shown returns the fragment in the admin container. The tests cover the
 * dashboard's setup ring and tabs, the faculty variant, the marketing poster, the cross-selling
 * offer, a push deeplink and the drawer with logout. They also cover a dashboard promotion's web
 * page, the profile tabs and the student search.
 */
package com.talnenia.connect.admin.views.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.batch.activity.BatchStudentProfileActivity
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity
import com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity
import com.talnenia.connect.admin.views.main.activity.AdminSearchActivity
import com.talnenia.connect.admin.views.main.activity.CarouselWebActivity
import com.talnenia.connect.admin.views.main.fragment.CoachingInfoFragment
import com.talnenia.connect.admin.views.main.fragment.CrossSellingMarketingFragment
import com.talnenia.connect.admin.views.main.fragment.PersonalInfoFragment
import com.talnenia.connect.admin.views.main.activity.ProfileDetailsActivity
import com.talnenia.connect.admin.views.main.fragment.AdminBatchFragment
import com.talnenia.connect.admin.views.main.fragment.AdminDashboardFragment
import com.talnenia.connect.admin.views.main.fragment.AdminQuizFragment
import com.talnenia.connect.admin.views.notification.activity.AdminReceivedNotificationsActivity
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.profile.ChangePasswordActivity
import com.talnenia.connect.admin.views.support.activity.SupportActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The admin's home (tabs, dashboard setup ring and cards, the marketing poster, the
 * cross-selling offer, push deeplinks to a tab, the drawer, logout), a web promotion, the student search and the
 * profile the home opens. Starts with the session an admin login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class AdminHomeJobTest {
    /**
     * Nullable because some tests never sign in this way, and stop skips the call when it is null.
     */
    private var backend: Backend? = null

    @After
    fun stop() {
        backend?.stop()
    }

    /**
     * Signs in before building, so the activity starts with the role's session already stored.
     */
    private fun home(role: Int = AppSession.ADMIN, intent: Intent? = null): AdminHomePageActivity {
        backend = AppSession.signIn(role)
        val controller = if (intent == null) Robolectric.buildActivity(AdminHomePageActivity::class.java)
        else Robolectric.buildActivity(AdminHomePageActivity::class.java, intent)
        return controller.setup().get()
    }

    /**
     * Returns whichever fragment currently occupies the admin container, or null.
     */
    private fun AdminHomePageActivity.shown() = supportFragmentManager.findFragmentById(ViewIds.admin_fragment_container)

    @Test
    fun dashboardShowsSetupProgressTabsSwitchAndACardOpensItsScreen() {
        val activity = home()
        waitUntil("the dashboard") { activity.shown() is AdminDashboardFragment && activity.shown()!!.view != null }
        val dashboard = activity.shown()!!.requireView()
        // The seeded institute has a batch, a student and a live-class licence: every setup step is done.
        waitUntil("the setup ring") { dashboard.findViewById<TextView>(ViewIds.tvProgress).text.toString() == "100 %" }

        assertEquals("Quiz", activity.findViewById<TextView>(ViewIds.tvStore).text.toString())
        // rlFive is the tab labelled Quiz, as the assertion above it checks.
        activity.findViewById<View>(ViewIds.rlFive).performClick()
        waitUntil("the quiz tab") { activity.shown() is AdminQuizFragment }
        // Back from another tab returns to the dashboard, and the activity is not finishing.
        activity.onBackPressed()
        waitUntil("the dashboard again") { activity.shown() is AdminDashboardFragment && activity.shown()!!.view != null }
        assertTrue(!activity.isFinishing)

        activity.shown()!!.requireView().findViewById<View>(ViewIds.llLeads).performClick()
        assertEquals(LeadsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theSetupRingCountsOnlyTheStepsDone() {
        backend = AppSession.signIn(AppSession.ADMIN)
        // A new institute: the live-class licence is set up, but there is no batch nor student yet.
        val store = backend!!.store
        // Removes organisation org-1's batches and every user with role 1, leaving only the
        // licence step done.
        store.where("batches", "organisation", "org-1").forEach { store.remove("batches", it["_id"].asString) }
        store.where("users") { it["role"]?.asInt == 1 }.forEach { store.remove("users", it["_id"].asString) }
        val activity = Robolectric.buildActivity(AdminHomePageActivity::class.java).setup().get()
        waitUntil("the dashboard") { activity.shown() is AdminDashboardFragment && activity.shown()!!.view != null }
        val ring = activity.shown()!!.requireView().findViewById<TextView>(ViewIds.tvProgress)
        // The ring can read "0 %" before loading, so the test waits for a change and then expects
        // 33: one of three steps, shown without decimals.
        waitUntil("the setup ring") { ring.text.toString() != "0 %" }
        assertEquals("33 %", ring.text.toString())
    }

    @Test
    fun facultyHasNoBatchTabNorLeadsCard() {
        val activity = home(AppSession.FACULTY)
        waitUntil("the dashboard") { activity.shown()?.view != null }
        // For faculty, both the rlFour tab and the leads card are gone.
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.rlFour).visibility)
        assertEquals(View.GONE, activity.shown()!!.requireView().findViewById<View>(ViewIds.llLeads).visibility)
    }

    @Test
    fun closingTheMarketingPosterMarksItSeen() {
        val activity = home()
        val poster = activity.findViewById<View>(ViewIds.clFullScreenBanner)
        waitUntil("the poster") { poster.visibility == View.VISIBLE }
        // Waits for the poster's image before closing it.
        waitUntil("the poster's picture") { activity.findViewById<android.widget.ImageView>(ViewIds.ivFullScreenBanner).drawable != null }
        activity.findViewById<View>(ViewIds.ivRemoveBanner).performClick()
        assertEquals(View.GONE, poster.visibility)
        val carousel = backend!!.store.first("appCarousels", "id", "car-1")
        // Closing the poster should add the admin's user id to the carousel's seenBy array, read
        // under the lock on backend.
        waitUntil("the poster marked seen") { synchronized(backend!!) { carousel.getAsJsonArray("seenBy").any { it.asString == "user-admin" } } }
    }

    @Test
    fun theCrossSellingOfferShowsUntilItIsCheckedOut() {
        backend = AppSession.signIn(AppSession.ADMIN)
        // The flag is set before the home is built, so the offer fragment appears on the first
        // home.
        Prefs.putBoolean("isCrossSelling", true)
        val first = Robolectric.buildActivity(AdminHomePageActivity::class.java).setup().get()
        waitUntil("the offer") { first.supportFragmentManager.fragments.any { it is CrossSellingMarketingFragment && it.view != null } }
        first.supportFragmentManager.fragments.first { it is CrossSellingMarketingFragment }
            .requireView().findViewById<View>(ViewIds.btnCheckOut).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // The finally block clears the premiumModalApp node even when the assertion fails, so the
        // value is not left there for later tests.
        try {
            val again = Robolectric.buildActivity(AdminHomePageActivity::class.java).setup().get()
            waitUntil("the dashboard") { again.shown()?.view != null }
            assertTrue(again.supportFragmentManager.fragments.none { it is CrossSellingMarketingFragment })
        } finally {
            com.google.firebase.database.FirebaseDatabase.getInstance("https://app-features.example").reference
                .child("premiumModalApp").setValue(null)
        }
    }

    @Test
    fun aPushDeeplinkOpensItsTab() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AdminHomePageActivity::class.java)
            .putExtra("DEEPLINK", "batches").putExtra("tab", "batch")
        val activity = home(intent = intent)
        waitUntil("the batch tab") { activity.shown() is AdminBatchFragment }
        assertEquals(1, activity.tabPosition)
    }

    @Test
    fun drawerEntriesOpenTheirScreensAndLogoutEndsTheSession() {
        val activity = home()
        val opened = listOf(
            ViewIds.llProfile to ProfileDetailsActivity::class.java, ViewIds.llSupport to SupportActivity::class.java,
            ViewIds.ibNotifications to AdminReceivedNotificationsActivity::class.java,
            ViewIds.imgStudentSearch to AdminSearchActivity::class.java)
        // Each read pops the recorded intent, so each click is checked right after it is made.
        for ((id, screen) in opened) {
            activity.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }

        // The token is read before logout. Afterwards the server's session with that token must be
        // gone and the stored token must be "".
        val token = Prefs.getString("token", "")
        activity.findViewById<View>(ViewIds.llLogout).performClick()
        waitUntil("the logout") { activity.isFinishing }
        assertNull(backend!!.store.first("sessions", "token", token))
        assertEquals("", Prefs.getString("token", ""))
        // Logout starts the login screen, which is named here by its class name string.
        assertEquals("com.talnenia.connect.ui.login.AuthActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theDashboardsPromotionOpensItsWebPage() {
        val activity = home()
        waitUntil("the dashboard") { activity.shown() is AdminDashboardFragment && activity.shown()!!.view != null }
        val slides = activity.shown()!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.viewPager)
        // The admin's slide, not the student's offers nor the marketing poster.
        waitUntil("the promotion") { slides.visibility == View.VISIBLE && slides.adapter?.itemCount == 1 }
        slides.row(0).findViewById<View>(ViewIds.cdCarousel).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CarouselWebActivity::class.java.name, intent.component!!.className)

        val web = Robolectric.buildActivity(CarouselWebActivity::class.java, intent).setup().get()
        val page = web.findViewById<android.webkit.WebView>(ViewIds.wbDetail)
        // The web screen loads the promotion's page with JavaScript on.
        assertEquals("https://chirm.example/offers", shadowOf(page).lastLoadedUrl)
        assertTrue(page.settings.javaScriptEnabled)
    }

    @Test
    fun theProfileShowsTheInstituteAndTheAdmin() {
        backend = AppSession.signIn(AppSession.ADMIN)
        val activity = Robolectric.buildActivity(ProfileDetailsActivity::class.java).setup().get()
        waitUntil("the coaching info") {
            activity.supportFragmentManager.fragments.any { it is CoachingInfoFragment && it.view != null }
        }
        val coaching = activity.supportFragmentManager.fragments.first { it is CoachingInfoFragment }.requireView()
        waitUntil("the institute's name") { coaching.findViewById<TextView>(ViewIds.tvCoachingName).text.toString() == "Chirm Academy" }

        // Page 1 of the profile pager holds the personal info.
        activity.findViewById<androidx.viewpager2.widget.ViewPager2>(ViewIds.profileViewPager).currentItem = 1
        waitUntil("the personal info") {
            activity.supportFragmentManager.fragments.any { it is PersonalInfoFragment && it.view != null }
        }
        val personal = activity.supportFragmentManager.fragments.first { it is PersonalInfoFragment }.requireView()
        waitUntil("the admin's name") { personal.findViewById<TextView>(ViewIds.tvName).text.toString() == "Asha Admin" }
        assertEquals("9000000001", personal.findViewById<TextView>(ViewIds.tvPhone).text.toString())
        personal.findViewById<View>(ViewIds.btnChangePassword).performClick()
        assertEquals(ChangePasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun searchingAStudentByNameShowsTheBatchAndOpensTheProfile() {
        backend = AppSession.signIn(AppSession.ADMIN)
        val activity = Robolectric.buildActivity(AdminSearchActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val query = activity.findViewById<TextView>(ViewIds.etSearchStudent)
        query.text = "sara"
        // Sets the query and fires the search IME action, which is what starts the lookup.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.rvViewStudents)
        waitUntil("Sara's row") { list.adapter?.itemCount == 1 }
        val row = list.row(0)
        assertEquals("Class 12 A", row.findViewById<TextView>(ViewIds.tvBatch).text.toString())
        assertEquals("Status : ACTIVE", row.findViewById<TextView>(ViewIds.tvStatus).text.toString())
        row.findViewById<View>(ViewIds.tvView).performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(BatchStudentProfileActivity::class.java.name, profile.component!!.className)
        // The profile is opened with the student's id and the batch id.
        assertEquals("user-student", profile.getStringExtra("student_id"))
        assertEquals("batch-1", profile.getStringExtra("batchID"))

        // A name nobody has lists no one.
        query.text = "zed"
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        // A search with no match leaves the list at zero rows.
        waitUntil("the empty result") { list.adapter?.itemCount == 0 }
    }
}
