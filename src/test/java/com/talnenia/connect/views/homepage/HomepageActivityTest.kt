/*
 * Starts the student home under different organisation settings, pending fees and launch extras,
 * and checks what it builds from them. Rights come from the organisation's settings on the server
 * and are saved in Prefs under keys such as QUIZVISIBLITY. A home built later reads those saved
 * rights, so the tests start one home to fetch them and a second to check the result. Fragments
 * the home shows are found by tag and awaited until their views exist, and started activities are
 * read from the shadow's queue.
 */
package com.talnenia.connect.views.homepage

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.tutorpayment.fragment.TutorPaymentDialog
import com.talnenia.connect.views.assignment.activity.AssignmentListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The student home builds its tabs from the feature rights
 * the server gives (kept in Prefs for the next start), subscribes the device to each batch's push topic, switches tabs,
 * opens the drawer's screens, shows the fee reminder when an unpaid fee's reminder date has passed, and a marketing
 * push shows its offer, whose button opens the store's course. Starts at the home with the session a student login
 * leaves.
 */
@RunWith(RobolectricTestRunner::class)
class HomepageActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * The tab count is the pager adapter's count; the adapter must already be set when this is
     * called.
     */
    private fun tabs(home: HomepageActivity) = home.findViewById<ViewPager>(ViewIds.vp).adapter!!.count

    @Test
    fun rightsShapeTheTabsAndBatchTopicsAreSubscribed() {
        // Clearing batch-1 first means the later check can only pass through a new subscription
        // made by this home.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("batch-1")
        val settings = JsonObject()
        settings.addProperty("quiz", false)
        // Replacing the organisation's settings with quiz set to false is the change whose effect
        // both homes show.
        backend.store.first("organisations", "_id", "org-1").add("settings", settings)

        val first = Robolectric.buildActivity(HomepageActivity::class.java).setup().get()
        // The first home is built before the new rights reach Prefs and shows five tabs; the
        // second home, started after, shows four.
        assertEquals(5, tabs(first))
        waitUntil("the rights") { !Prefs.getBoolean("QUIZVISIBLITY", true) }
        // Rights absent from the settings object, such as the store's, are saved as visible.
        assertTrue(Prefs.getBoolean("STOREVISIBLITY", false))
        waitUntil("the batch topic") { FirebaseMessaging.getInstance().topics.contains("batch-1") }

        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        assertEquals(4, tabs(home))
        // Tapping the second tab button moves the pager to index 1 and renames the toolbar after
        // that tab.
        home.findViewById<View>(ViewIds.two).performClick()
        assertEquals(1, home.findViewById<ViewPager>(ViewIds.vp).currentItem)
        assertEquals("Online Store", home.findViewById<TextView>(ViewIds.tvToolbarHeadingStudent).text.toString())
        // Each tab of the bottom row shows its word under its icon, selected or not.
        val words = listOf(ViewIds.tvOne, ViewIds.tvTwo, ViewIds.tvThree, ViewIds.tvFour)
            .map { home.findViewById<TextView>(it) }.filter { it.isShown }.map { it.text.toString() }
        assertEquals(listOf("Dashboard", "Online Store", "Practice", "Doubt"), words)

        home.findViewById<View>(ViewIds.llHomework).performClick()
        // nextStartedActivity takes the launch off the queue, so it can be read only once.
        assertEquals(AssignmentListActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutLiveRightsTheSecondTabShowsNoLiveButton() {
        val settings = JsonObject()
        settings.addProperty("zoomLecture", false)
        backend.store.first("organisations", "_id", "org-1").add("settings", settings)
        // This first home only fetches and saves the rights; the home built after it reads
        // zoomLecture as off.
        Robolectric.buildActivity(HomepageActivity::class.java).setup()
        waitUntil("the rights") { !Prefs.getBoolean("ZOOMLECTUREVISIBLITY", true) }

        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        home.findViewById<View>(ViewIds.two).performClick()
        assertEquals(View.GONE, home.findViewById<View>(ViewIds.rlLive).visibility)
    }

    @Test
    fun aPassedReminderDateShowsTheFeeReminder() {
        val fee = JsonObject()
        fee.addProperty("studentId", "user-student")
        fee.addProperty("orgId", "org-1")
        fee.addProperty("amount", 1200.0)
        fee.addProperty("description", "Lab fee")
        // Due before the seeded installment (in ten days), so it is the first unpaid one.
        fee.addProperty("paymentDate", java.time.Instant.now().plusSeconds(2 * 86400L).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString())
        fee.addProperty("reminderDate", "2026-12-01T00:00:00.000Z")
        fee.addProperty("status", false)
        fee.addProperty("isStudentPayable", false)
        backend.store.insert("studentFees", fee)

        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().get()
        lateinit var reminder: TutorPaymentDialog
        waitUntil("the fee reminder") {
            (home.supportFragmentManager.findFragmentByTag("Payment fragment") as TutorPaymentDialog?)
                ?.takeIf { it.view != null }?.let { reminder = it } != null
        }
        // The amount is stored as the Double 1200.0, and the button shows it as Pay ₹1200.0.
        assertEquals("Pay ₹1200.0", reminder.requireView().findViewById<TextView>(ViewIds.tvPayNow).text.toString())
        // The reminder cannot be dismissed with back or an outside touch.
        assertFalse(reminder.isCancelable)
    }

    @Test
    fun aGiftOfferOpensTheStoresCourse() {
        // These extras are what a marketing push puts on the home's launch intent; TARGET_ACTIVITY
        // set to offer makes the home show the sheet tagged marketing.
        val offer = Intent(RuntimeEnvironment.getApplication(), HomepageActivity::class.java)
            .putExtra("TARGET_ACTIVITY", "offer").putExtra("MarketingType", "GIFT")
            .putExtra("title", "A free physics course").putExtra("PACKAGE_TYPE", "online_course")
        val home = Robolectric.buildActivity(HomepageActivity::class.java, offer).setup().get()
        lateinit var sheet: MarketingNotificationFragment
        waitUntil("the offer") {
            (home.supportFragmentManager.findFragmentByTag("marketing") as MarketingNotificationFragment?)
                ?.takeIf { it.view != null }?.let { sheet = it } != null
        }
        assertEquals("A free physics course", sheet.requireView().findViewById<TextView>(ViewIds.tvTitle).text.toString())
        val claim = sheet.requireView().findViewById<TextView>(ViewIds.btnCheck)
        assertEquals("Claim Now!", claim.text.toString())
        claim.performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals("com.talnenia.marketplace.ui.privatestore.view.PrivateStoreDetailsActivity", next.component!!.className)
        assertEquals("A free physics course", next.getStringExtra("title"))
        // Claiming the offer also finishes the home.
        assertTrue(home.isFinishing)
    }
}
