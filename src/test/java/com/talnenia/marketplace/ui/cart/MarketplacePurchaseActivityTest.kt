package com.talnenia.marketplace.ui.cart

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.utils.TextUtils
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.address.AddressSelectorActivity
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/**
 * A visitor signs in on the checkout screen with the OTP sent to the phone, finds the cart holding the product
 * and lowers the amount with a coupon after a wrong one is refused; a new visitor registers there by e-mail. As the
 * seeded student signed in: the checkout screen empties the cart and puts in only the product it was opened for, shows
 * the order for the signed-in account, offers the coupon screen, and pays through the address screen when the
 * package's details say it needs a delivery address.
 */
@RunWith(RobolectricTestRunner::class)
class MarketplacePurchaseActivityTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = backend.stop()

    /** The checkout screen for the physics course, opened by a visitor who is not signed in. */
    private fun visitorCheckout() = Robolectric.buildActivity(MarketplacePurchaseActivity::class.java,
        Intent(app, MarketplacePurchaseActivity::class.java).putExtra("ProductName", "Physics Crash Course")
            .putStringArrayListExtra("productid", arrayListOf("prod-physics")).putExtra("product_type", "online_course")).setup()

    private fun cartItems() = backend.store.first("carts", "userId", Store.str(
        backend.store.first("sessions", "token", Prefs.getString("token", "")), "userId"))!!.getAsJsonArray("items").toString()

    @Test
    fun aVisitorSignsInWithAnOtpAndACouponLowersTheAmount() {
        backend = Backend.start()
        val screen = visitorCheckout()
        val checkout = screen.get()
        val payNow = checkout.findViewById<View>(R.id.btnPayNow)
        assertEquals(View.GONE, payNow.visibility)
        checkout.findViewById<EditText>(R.id.etPhoneNum).setText("9000000003")
        checkout.findViewById<View>(R.id.btnSendOtp).performClick()
        // The OTP field shows from the start: wait until the backend has answered the app's OTP request (the screen
        // says so, after clearing the field), then type the code it sent.
        waitUntil("the OTP sent") { ShadowToast.getTextOfLatestToast() == "OTP sent successfully" }
        checkout.findViewById<EditText>(R.id.otp_view).setText(Store.str(backend.store.first("otps", "key", "9000000003"), "code"))
        waitUntil("the order summary") { payNow.visibility == View.VISIBLE }
        assertEquals("user-student", Store.str(backend.store.first("sessions", "token", Prefs.getString("token", "")), "userId"))
        assertEquals("[\"prod-physics\"]", cartItems())
        val total = checkout.findViewById<TextView>(R.id.tvTotalCost)
        assertEquals(TextUtils.getIndianCurrencyFormat(1499.0), total.text.toString())

        checkout.findViewById<View>(R.id.llApplyCoupon).performClick()
        val coupon = Robolectric.buildActivity(ApplyCouponCodeActivity::class.java, shadowOf(checkout).nextStartedActivity).setup().get()
        coupon.findViewById<EditText>(R.id.etCouponCode).setText("NOSUCH")
        coupon.findViewById<View>(R.id.btnApplyCoupon).performClick()
        waitUntil("the refusal") { coupon.findViewById<TextView>(R.id.tvCouponError).text.toString() == "Invalid coupon code" }
        coupon.findViewById<EditText>(R.id.etCouponCode).setText("welcome10")
        coupon.findViewById<View>(R.id.btnApplyCoupon).performClick()
        waitUntil("the coupon") { coupon.isFinishing }
        screen.pause().resume()
        waitUntil("the discount") { total.text.toString() == TextUtils.getIndianCurrencyFormat(1349.1) }
        assertEquals("- " + TextUtils.getIndianCurrencyFormat(149.9), checkout.findViewById<TextView>(R.id.tvDiscount).text.toString())
        assertEquals("WELCOME10", checkout.findViewById<TextView>(R.id.tvCode).text.toString())
        assertEquals("WELCOME10", Store.str(backend.store.first("carts", "userId", "user-student"), "coupon_code"))
    }

    @Test
    fun aNewVisitorRegistersByEmailAndTheCartHoldsTheProduct() {
        backend = Backend.start()
        val checkout = visitorCheckout().get()
        checkout.findViewById<EditText>(R.id.etPhoneNum).setText("New.Learner@chirm.example")
        checkout.findViewById<View>(R.id.btnSendOtp).performClick()
        waitUntil("the order summary") { checkout.findViewById<View>(R.id.btnPayNow).visibility == View.VISIBLE }
        val user = backend.store.first("users", "email", "new.learner@chirm.example")!!
        assertEquals("[\"org-1\"]", user.getAsJsonArray("organisations").toString())
        assertEquals("[\"batch-1\"]", user.getAsJsonArray("batches").toString())
        assertEquals(Store.str(user, "_id"), Store.str(backend.store.first("sessions", "token", Prefs.getString("token", "")), "userId"))
        assertEquals("[\"prod-physics\"]", cartItems())
        assertEquals("The product would be purchased for the account associated with new.learner@chirm.example",
            checkout.findViewById<TextView>(R.id.tvCheckDetails).text.toString())
    }

    @Test
    fun theCartHoldsTheProductAndPayNowAsksForTheAddress() {
        backend = AppSession.signIn(AppSession.STUDENT)
        Prefs.putString("email", "student@chirm.example")
        val details = Robolectric.buildActivity(PrivateStoreDetailsActivity::class.java, Intent(app, PrivateStoreDetailsActivity::class.java)
            .putExtra("course id", "prod-physics")).setup().get()
        val buy = details.findViewById<View>(R.id.btStoreAction)
        waitUntil("the package") { buy.visibility == View.VISIBLE }
        buy.performClick()
        val checkout = Robolectric.buildActivity(MarketplacePurchaseActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        val payNow = checkout.findViewById<View>(R.id.btnPayNow)
        waitUntil("the order summary") { payNow.visibility == View.VISIBLE }
        val cart = backend.store.first("carts", "userId", "user-student")!!
        // The SMS consent passes the manifest's Play services check (this test device has no Play services, which the
        // consent API then reports).
        assertFalse(ShadowToast.getTextOfLatestToast().orEmpty().contains("meta-data"))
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
