/*
 * Drives the student's tabbed home through Robolectric against a Backend that is signed in as the
 * student before each test and stopped after it. One test hides the quiz tab with a stored flag
 * and reads the toolbar heading on page 1. The other test walks the unpaid path: it waits for the
 * wall fragment, follows Pay to the package list and Buy to the payment screen with the order just
 * stored, sends a gateway report that is refused, then sends one backed by a captured payment and
 * builds a new home. Steps that wait on server answers are polled with waitUntil, and each started
 * activity is read from the shadow of the screen that started it.
 */
package com.talnenia.connect

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.views.payment.CheckPaymentFragment
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.views.payment.NewPaymentActivity
import com.talnenia.connect.views.payment.PaymentSubscriptionActivity
import com.talnenia.connect.views.stats.StatsFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The tabbed student home (TabDisplay): its tabs follow the stored feature flags with the profile last;
 * without a paid subscription the server answers 426 and the home shows the subscription wall, whose Pay lists the
 * institute's packages; buying one opens a payment order for the gateway, and once a captured payment of its amount is
 * recorded the payment callback makes the subscription and the wall lifts.
 */
@RunWith(RobolectricTestRunner::class)
class TabDisplayTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        // Each test gets a fresh signed-in backend, and the after step stops it, so tests share
        // neither its store nor its log.
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun withoutTheQuizTabTheSecondPageIsHeadedPractice() {
        // Stored before the home is built, so the flag is already in place when the home makes its
        // pages.
        Prefs.putBoolean("QUIZVISIBLITY", false)
        val home = Robolectric.buildActivity(TabDisplay::class.java).setup().get()
        home.findViewById<ViewPager>(ViewIds.view_pager).currentItem = 1
        // Idling the main looper runs whatever the page change queued before the heading is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Practice", home.findViewById<TextView>(ViewIds.tvToolbarHeading).text.toString())
    }

    @Test
    fun unpaidStudentMeetsTheSubscriptionWall() {
        // With doubts hidden as well, the pager holds four pages, and the last one, index 3, is
        // checked.
        Prefs.putBoolean("DOUBTSVISIBLITY", false)
        val home = Robolectric.buildActivity(TabDisplay::class.java).setup().get()
        val pager = home.findViewById<ViewPager>(ViewIds.view_pager)
        assertEquals(4, pager.adapter!!.count)
        assertTrue((pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(3) is StatsFragment)

        lateinit var wall: CheckPaymentFragment
        // The wall appears only after the server answers, so the fragment manager is polled until
        // a CheckPaymentFragment with a created view exists, and that fragment is kept in wall.
        waitUntil("the subscription wall") {
            (home.supportFragmentManager.fragments.filterIsInstance<CheckPaymentFragment>().firstOrNull())
                ?.takeIf { it.view != null }?.let { wall = it } != null
        }
        assertEquals("Pay", wall.requireView().findViewById<TextView>(ViewIds.tvPay).text.toString())
        wall.requireView().findViewById<android.view.View>(ViewIds.btPay).performClick()
        // This is the intent the Pay click started, and it is passed to buildActivity so the
        // package screen gets the same extras.
        val packages = shadowOf(home).nextStartedActivity
        assertEquals(PaymentSubscriptionActivity::class.java.name, packages.component!!.className)

        val choose = Robolectric.buildActivity(PaymentSubscriptionActivity::class.java, packages).setup().visible().get()
        val list = choose.findViewById<RecyclerView>(ViewIds.rvSubPkg)
        // The list is never laid out in a window, so each poll measures it and lays it out at 1000
        // by 2000 to make it create its rows.
        waitUntil("the packages") { list.measure(0, 0); list.layout(0, 0, 1000, 2000); list.childCount > 0 }
        assertEquals("Yearly plan", list.getChildAt(0).findViewById<TextView>(ViewIds.pkgTitle).text.toString())
        list.getChildAt(0).findViewById<android.view.View>(ViewIds.pkgBuy).performClick()
        lateinit var pay: android.content.Intent
        // The order is created on the server before the payment screen starts, so the started
        // intent is polled and kept in pay once it appears.
        waitUntil("the payment order") { shadowOf(choose).nextStartedActivity?.let { pay = it } != null }
        assertEquals(NewPaymentActivity::class.java.name, pay.component!!.className)
        // single() also requires that the Buy click stored exactly one order.
        val order = backend.store.all("subscriptionOrders").single()
        assertEquals(order["razorpayOrderId"].asString, pay.getStringExtra("razorpayOrderId"))
        // Cost carries 4999; the gateway options below carry the same amount times 100, 499900
        // paise.
        assertEquals("4999", pay.extras!!.get("Cost").toString())
        assertEquals("created", order["status"].asString)

        // The gateway is asked for the order's amount in paise; its report alone buys nothing.
        val payment = Robolectric.buildActivity(NewPaymentActivity::class.java, pay).setup().get()
        val orderId = order["razorpayOrderId"].asString
        // The payment screen starts the gateway for a result, and the amount is read from the JSON
        // in that intent's OPTIONS extra.
        assertEquals(499900L, JSONObject(shadowOf(payment).nextStartedActivityForResult.intent.getStringExtra("OPTIONS")!!).getLong("amount"))
        payment.onPaymentSuccess(null, AppSession.gatewayReport(orderId))
        // The log is read under the backend's lock. A logged callback that leaves the order at
        // created shows the bare report changed nothing.
        waitUntil("the refused callback") { synchronized(backend) { backend.log.contains("POST /api/v1/payment/callback") } }
        assertEquals("created", order["status"].asString)
        // With the captured payment recorded the callback makes the subscription, and the home shows no wall.
        payment.onPaymentSuccess(null, AppSession.capture(backend, orderId, 499900))
        waitUntil("the success") { payment.findViewById<TextView>(ViewIds.textView).text.toString() == "Payment Success" }
        val again = Robolectric.buildActivity(TabDisplay::class.java).setup().get()
        // The count of two covers the first home's validity check and the check made by again.
        waitUntil("the subscription check") {
            synchronized(backend) { backend.log.count { it == "POST /api/v1/user/payment/validity" } == 2 }
        }
        // The wait then the idle let the answer's queued UI work run before the test asserts that
        // no wall fragment exists.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(again.supportFragmentManager.fragments.filterIsInstance<CheckPaymentFragment>().firstOrNull())
    }
}
