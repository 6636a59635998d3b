/*
 * start signs in and stores the contact email and phone. It loads the feature definitions, empties
 * the cart and adds the physics course through the app's user service, then inserts one local
 * address. payByCard walks the address, payment and contact-sheet screens, and returns the payment
 * screen with the options handed to the gateway; both tests begin with it. One test reports
 * success and then captures the full amount. The other cancels, underpays, then changes the cart
 * before paying in full. cart reads the backend's cart row afresh on each use.
 */
package com.talnenia.marketplace.ui.address

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.main.activity.PurchaseAnalysisActivity
import com.talnenia.connect.admin.views.main.fragment.NewRevenueDayFragment
import com.connect.talnenia.R.id as AdminIds
import com.talnenia.connect.model.marketplace.ReqAddToCart
import com.talnenia.connect.persistance.Address
import com.talnenia.connect.persistance.dao.AddressDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.row
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.ui.splash.SplashActivity
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.cart.MarketplacePaymentActivity
import com.talnenia.marketplace.ui.cart.loadFeatureInit
import com.talnenia.marketplace.ui.cart.payment.ContactDetailsBottomSheet
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store
import java.time.Duration

/**
 * As the seeded student: a paid course whose checkout collects an address goes from the address screen
 * to the payment methods, the contact sheet and the payment gateway, and is confirmed only by the backend's payment
 * status: Processing until a captured payment of the order's amount, which then counts in the admin's revenue;
 * the events SDK, started by the app's start, gets the purchase. The cart is as the checkout screen leaves it,
 * whose own code loads the feature's definitions.
 */
@RunWith(RobolectricTestRunner::class)
class PaidCheckoutTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        Prefs.putString("email", "student@chirm.example")
        Prefs.putString("userphone", "9000000003")
        loadFeatureInit()
        // The user service takes the saved session token as a Bearer header.
        val token = "Bearer ${Prefs.getString("token", "")}"
        // execute runs each call synchronously, so the cart holds only the physics course before
        // any screen opens.
        ApiUtils.getUserService().removeFromMarketplaceCart(token, true, ReqAddToCart(listOf(""))).execute()
        ApiUtils.getUserService().addToMarketplaceCart(token, ReqAddToCart(listOf("prod-physics"))).execute()
        // The address is stored in the local database, which the address screen lists.
        StandAloneContext.koin.get(AddressDao::class, "").insertAddress(
            Address("Sara Student", "12 Hill Road", "Near Park", "Pune", "Maharashtra", "411001", "9000000003"))
    }

    @After
    fun stop() = backend.stop()

    /**
     * The list needs a layout pass before getChildAt returns a row. The 1080 by 4000 bounds give
     * these short lists room for every row.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return getChildAt(i)
    }

    /**
     * A getter, so each read returns the current cart, including the address, order and status
     * that the app writes during checkout.
     */
    private val cart get() = backend.store.first("carts", "userId", "user-student")!!

    /** Address screen -> payment screen -> card -> contact sheet -> the gateway; returns the screen and the gateway's options. */
    private fun payByCard(): Pair<MarketplacePaymentActivity, JSONObject> {
        val selector = Robolectric.buildActivity(AddressSelectorActivity::class.java, Intent(app, AddressSelectorActivity::class.java)
            .putExtra("ProductName", "Physics Crash Course").putExtra("productid", "prod-physics")).setup().get()
        selector.findViewById<View>(R.id.btProceedPayment).performClick()
        // Proceeding with no address checked only shows a toast and starts nothing.
        assertEquals("Please select an address", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(selector).nextStartedActivity)

        val addresses = selector.findViewById<RecyclerView>(R.id.rvAddresses)
        assertEquals("411001", addresses.row(0).findViewById<TextView>(R.id.tvAddressPin).text.toString())
        addresses.row(0).findViewById<View>(R.id.imgChecked).performClick()
        // A fresh layout pass after the click, whose result is unused.
        addresses.row(0)
        selector.findViewById<View>(R.id.btProceedPayment).performClick()
        val toPayment = shadowOf(selector).nextStartedActivity
        assertEquals("prod-physics", toPayment.getStringExtra("ProductId"))

        val pay = Robolectric.buildActivity(MarketplacePaymentActivity::class.java, toPayment).setup().get()
        val methods = pay.findViewById<RecyclerView>(R.id.rv_payment_methods)
        // The first of the five methods is card, as the prefill method checked later shows.
        waitUntil("the payment methods") { methods.adapter?.itemCount == 5 }
        // By now the chosen address has been written to the backend cart.
        assertEquals("Sara Student", Store.str(cart.getAsJsonObject("address"), "name"))
        methods.row(0).performClick()
        // Idling the main looper runs the posted work that shows the contact sheet. The second
        // idle, after continue, lets the gateway start.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = pay.supportFragmentManager.findFragmentByTag("CONTACTS") as ContactDetailsBottomSheet
        sheet.requireView().findViewById<View>(R.id.btnContactContinue).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The gateway is started for a result, and its options are read as JSON from the OPTIONS
        // extra.
        val gateway = shadowOf(pay).nextStartedActivityForResult.intent
        assertEquals("com.razorpay.CheckoutActivity", gateway.component?.className)
        return pay to JSONObject(gateway.getStringExtra("OPTIONS")!!)
    }

    @Test
    fun aCapturedPaymentOfTheOrdersAmountConfirmsThePurchaseAndCountsInTheRevenue() {
        // Starting the splash screen runs the app's start, which initialises the events SDK.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitUntil("the events SDK") { FacebookSdk.isInitialized() }
        // Debug logging of app events writes each event to the log, where ShadowLog reads it
        // below.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        val (pay, options) = payByCard()
        val orderId = options.getString("order_id")
        assertEquals(Store.str(cart, "orderId"), orderId)
        // The amount is in the smallest currency unit: 149900 is 1499.00, the value the purchase
        // event reports below.
        assertEquals(149900.0, options.getDouble("amount"), 0.0)
        assertEquals("card", options.getJSONObject("prefill").getString("method"))
        assertEquals("Pune", Store.str(cart.getAsJsonObject("address"), "city"))
        assertEquals("9000000003", Store.str(cart.getAsJsonObject("address"), "contact"))

        // The gateway reports success before any payment is captured: the order stays Processing, and the screen
        // polls until the test records the captured payment.
        pay.onPaymentSuccess("pay_1", null)
        // numRetries reaching 1 shows the screen has polled once and found the order still
        // Processing.
        waitUntil("the processing status") { pay.numRetries == 1 }
        assertEquals("Processing", Store.str(cart, "status"))
        // Capturing the order's full amount lets the next poll confirm the purchase.
        AppSession.capture(backend, orderId, 149900)
        waitUntil("the confirmation") { pay.findViewById<View>(R.id.clSuccess).visibility == View.VISIBLE }
        assertEquals("prod-physics", Store.str(backend.store.first("purchases", "orderId", orderId)!!, "productId"))
        // The events SDK, started at the app's start with the organisation's pixel id, got the purchase.
        val purchase = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").map { it.msg.substringAfter("'").substringBeforeLast("'") }
            .filter { it.startsWith("{") }.map { JSONObject(it) }.single { it.getString("_eventName") == "fb_mobile_purchase" }
        // The event JSON was cut from between the first and last single quotes of each log
        // message. Only the purchase event is kept, and it carries the product id and the price in
        // whole units.
        assertEquals("prod-physics", purchase.getString("fb_content_id"))
        assertEquals(1499.0, purchase.getDouble("_valueToSum"), 0.0)
        // The move away from the success view is delayed. Advancing the main looper four seconds
        // runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val next = shadowOf(pay).nextStartedActivity
        assertEquals(SelectOrganisation::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("purchased_courses_activity", false))

        // The admin's revenue for today counts the purchase beside the seeded sale of the same course, in one row.
        AppSession.logIn("9000000001", "admin123", AppSession.ADMIN)
        val revenue = Robolectric.buildActivity(PurchaseAnalysisActivity::class.java).setup().get()
        val today = { revenue.supportFragmentManager.fragments.filterIsInstance<NewRevenueDayFragment>().firstOrNull()?.view }
        // Two products sold: this purchase plus the seeded sale.
        waitUntil("today's revenue") { today()?.findViewById<TextView>(AdminIds.tvProductSold)?.text.toString() == "2" }
        // 2,998 is twice the 1499 price.
        assertTrue(today()!!.findViewById<TextView>(AdminIds.tvTotalRevenue).text.contains("2,998"))
        val sales = today()!!.findViewById<RecyclerView>(AdminIds.rvProductSales)
        waitUntil("today's products sold") { sales.adapter?.itemCount == 1 }
        assertEquals("Physics Crash Course", sales.row(0).findViewById<TextView>(AdminIds.tvProdName).text.toString())
        assertEquals("2 units sold", sales.row(0).findViewById<TextView>(AdminIds.tvProdSold).text.toString())
    }

    @Test
    fun aWrongAmountOrAChangedCartBuysNothing() {
        val (pay, options) = payByCard()
        // A cancelled gateway shows the cancelled view.
        pay.onPaymentError(0, "Payment Cancelled", null)
        assertEquals(View.VISIBLE, pay.findViewById<View>(R.id.clCancelled).visibility)

        val orderId = options.getString("order_id")
        // A capture of 14990, a tenth of the order's amount, is passed with the success callback,
        // and the order stays Processing.
        pay.onPaymentSuccess("pay_1", AppSession.capture(backend, orderId, 14990))
        waitUntil("the processing status") { pay.numRetries == 1 }
        // A product added after the checkout voids the order: a payment of its full amount buys nothing.
        val token = "Bearer ${Prefs.getString("token", "")}"
        // Adding another product after the order changes the cart, so the next full capture cannot
        // confirm this order.
        ApiUtils.getUserService().addToMarketplaceCart(token, ReqAddToCart(listOf("prod-intro"))).execute()
        AppSession.capture(backend, orderId, 149900)
        waitUntil("the failure") { pay.findViewById<View>(R.id.clFailure).visibility == View.VISIBLE }
        // No purchase record is written for the voided order.
        assertNull(backend.store.first("purchases", "orderId", orderId))
    }
}
