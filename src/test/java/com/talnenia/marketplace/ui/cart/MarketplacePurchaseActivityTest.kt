package com.talnenia.marketplace.ui.cart

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.address.AddressSelectorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * Job 69 as the seeded student signed in: the checkout screen empties the cart and puts in only the product it was
 * opened for, shows the order for the signed-in account, offers the coupon screen, and pays through the address
 * screen when the product needs a delivery address.
 */
@RunWith(RobolectricTestRunner::class)
class MarketplacePurchaseActivityTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        Prefs.putString("email", "student@chirm.example")
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun theCartHoldsTheProductAndPayNowAsksForTheAddress() {
        val token = "Bearer ${Prefs.getString("token", "")}"
        com.talnenia.connect.retrofit.ApiUtils.getUserService().addToMarketplaceCart(token,
            com.talnenia.connect.model.marketplace.ReqAddToCart(listOf("prod-intro"))).execute()
        val checkout = Robolectric.buildActivity(MarketplacePurchaseActivity::class.java, Intent(app, MarketplacePurchaseActivity::class.java)
            .putExtra("ProductName", "Physics Crash Course").putStringArrayListExtra("productid", arrayListOf("prod-physics"))
            .putExtra("product_type", "online_course").putExtra("collect_address", true)).setup().get()
        val payNow = checkout.findViewById<View>(R.id.btnPayNow)
        waitUntil("the order summary") { payNow.visibility == View.VISIBLE }
        val cart = backend.store.first("carts", "userId", "user-student")!!
        assertEquals("[\"prod-physics\"]", cart.getAsJsonArray("items").toString())
        assertEquals("The product would be purchased for the account associated with student@chirm.example",
            checkout.findViewById<TextView>(R.id.tvCheckDetails).text.toString())

        checkout.findViewById<View>(R.id.llApplyCoupon).performClick()
        assertEquals(ApplyCouponCodeActivity::class.java.name, shadowOf(checkout).nextStartedActivity.component?.className)

        payNow.performClick()
        val address = shadowOf(checkout).nextStartedActivity
        assertEquals(AddressSelectorActivity::class.java.name, address.component?.className)
        assertEquals("prod-physics", address.getStringExtra("productid"))
        assertEquals("Physics Crash Course", address.getStringExtra("ProductName"))
    }
}
