/*
 * Exercises the institute store from a student's session through to the admin's revenue screen.
 * Products enter and leave the cart through the app, and the cart is read back from the server's
 * carts collection. Checkout starts MarketPaymentActivity, whose gateway request carries the
 * order's options as JSON. The payment is then completed by calling onPaymentSuccess directly,
 * first with only a gateway report and then with a captured payment, and the resulting purchases
 * are checked in the store. The second test checks the payment screen's gateway launch across a
 * recreate.
 */
package com.talnenia.connect.views.marketplace

import com.talnenia.connect.AppSession
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonArray
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.main.activity.PurchaseAnalysisActivity
import com.talnenia.connect.admin.views.main.fragment.NewRevenueDayFragment
import com.talnenia.connect.row
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store

/**
 * The old institute store lists its products, a product goes into the cart from its details, and the cart
 * shows it with the total and takes it out again; checked out, the cart's order asks the gateway for its amount in
 * paise and is paid only by a captured payment of that amount, which then counts in the admin's revenue.
 * Starts at the store with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class OldStoreJobsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Returns the student's institute cart, or null before one exists; its items array holds
     * product ids.
     */
    private fun cartProducts(): JsonArray? = backend.store.all("carts")
        .firstOrNull { Store.str(it, "userId") == "user-student" && Store.str(it, "store") == "institute" }?.getAsJsonArray("items")

    /** The public product at [position] put into the cart from its details. */
    private fun addToCart(position: Int, title: String) {
        // The details screen picks the product by its position among the public products.
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java)
            .putExtra("position", position).putExtra("type", "public")
        val details = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
        waitUntil { details.findViewById<TextView>(ViewIds.tvTitle).text.toString() == title }
        // The size is taken before the click, so the wait needs exactly one more item whether or
        // not the cart already held one.
        val before = cartProducts()?.size() ?: 0
        details.findViewById<View>(ViewIds.llAddCart).performClick()
        waitUntil { cartProducts()?.size() == before + 1 }
    }

    @Test
    fun productGoesIntoTheCartAndOutAndACapturedPaymentBuysTheCart() {
        val store = Robolectric.buildActivity(MarketPlaceActivity::class.java).setup().get()
        waitUntil { store.findViewById<RecyclerView>(ViewIds.rvRecomended).adapter?.itemCount == 2 }
        assertEquals(1, store.findViewById<RecyclerView>(ViewIds.rvOrgProds).adapter?.itemCount)

        addToCart(0, "Physics Formula Book")
        assertEquals("op-1", cartProducts()!!.get(0).asString)
        val cart = Robolectric.buildActivity(StoreCartActivity::class.java).setup().get()
        val rv = cart.findViewById<RecyclerView>(ViewIds.rvCartItems)
        waitUntil { rv.adapter?.itemCount == 1 }
        assertEquals("Rs 199.0/-", cart.findViewById<TextView>(ViewIds.tvTotalAmt).text.toString())
        // rlTwo on the row removes the product, which empties the cart record.
        rv.row(0).findViewById<View>(ViewIds.rlTwo).performClick()
        waitUntil { cartProducts()?.size() == 0 }

        addToCart(0, "Physics Formula Book")
        addToCart(1, "Mock Test Pack")
        val checkout = Robolectric.buildActivity(StoreCartActivity::class.java).setup().get()
        // 199.0 for the formula book plus 50.5 for the mock test pack makes 249.5.
        waitUntil { checkout.findViewById<TextView>(ViewIds.tvTotalAmt).text.toString() == "Rs 249.5/-" }
        checkout.findViewById<View>(ViewIds.llCheckout).performClick()
        lateinit var payment: Intent
        waitUntil("the payment screen") { shadowOf(checkout).nextStartedActivity?.let { payment = it } != null }
        val pay = Robolectric.buildActivity(MarketPaymentActivity::class.java, payment).setup().get()
        // The options reach the gateway as a JSON string on a started-for-result intent.
        val options = JSONObject(shadowOf(pay).nextStartedActivityForResult.intent.getStringExtra("OPTIONS")!!)
        // 249.5 rupees are sent as 24950 paise.
        assertEquals(24950L, options.getLong("amount"))

        // The gateway's report alone pays nothing; with the captured payment of the order's amount the cart is bought.
        val orderId = options.getString("order_id")
        // A report that names only the order id, with no capture behind it, leaves the order
        // unpaid.
        pay.onPaymentSuccess(null, AppSession.gatewayReport(orderId))
        waitUntil("the refusal") { pay.findViewById<TextView>(ViewIds.textView).text.toString() == "Payment Failed" }
        assertTrue(backend.store.where("purchases", "orderId", orderId).isEmpty())
        pay.onPaymentSuccess(null, AppSession.capture(backend, orderId, 24950))
        waitUntil("the success") { pay.findViewById<TextView>(ViewIds.textView).text.toString() == "Payment Success" }
        // One purchase for each cart product, in cart order, all under this order id.
        assertEquals(listOf("op-1", "op-2"), backend.store.where("purchases", "orderId", orderId).map { Store.str(it, "productId") })

        // The admin's revenue for today counts both lines beside the seeded sale of 1,499.
        AppSession.logIn("9000000001", "admin123", AppSession.ADMIN)
        val revenue = Robolectric.buildActivity(PurchaseAnalysisActivity::class.java).setup().get()
        val today = { revenue.supportFragmentManager.fragments.filterIsInstance<NewRevenueDayFragment>().firstOrNull()?.view }
        // 3 is the seeded sale plus the two products bought here.
        waitUntil("today's revenue") { today()?.findViewById<TextView>(ViewIds.tvProductSold)?.text.toString() == "3" }
        // 1,499 + 199 + 50.5 = 1,748.5, so the total contains 1,748.
        assertTrue(today()!!.findViewById<TextView>(ViewIds.tvTotalRevenue).text.contains("1,748"))
    }

    @Test
    fun turningThePaymentScreenDoesNotOpenCheckoutAgain() {
        addToCart(0, "Physics Formula Book")
        val cart = Robolectric.buildActivity(StoreCartActivity::class.java).setup().get()
        waitUntil { cart.findViewById<TextView>(ViewIds.tvTotalAmt).text.toString() == "Rs 199.0/-" }
        cart.findViewById<View>(ViewIds.llCheckout).performClick()
        lateinit var payment: Intent
        waitUntil("the payment screen") { shadowOf(cart).nextStartedActivity?.let { payment = it } != null }
        val pay = Robolectric.buildActivity(MarketPaymentActivity::class.java, payment).setup()
        // Each call drains the queue of started-for-result intents and counts the gateway
        // checkouts; whatever was counted is gone, so a later call sees only new launches.
        val gateways = { generateSequence { shadowOf(pay.get()).nextStartedActivityForResult }.count { it.intent.component?.className == "com.razorpay.CheckoutActivity" } }
        assertEquals(1, gateways())
        pay.recreate()
        // The recreated screen starts no second checkout.
        assertEquals(0, gateways())
    }
}
