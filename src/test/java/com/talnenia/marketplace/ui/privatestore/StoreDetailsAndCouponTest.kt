/*
 * Runs two store flows under Robolectric with the seeded student signed in through
 * AppSession.signIn before each test, and the backend stopped after it. The first opens a
 * package's details by its "course id" extra and waits for the action button. It then checks that
 * clicking the button records a checkout intent carrying the product id list and the product type,
 * without launching checkout. The second inserts a purchase and shows the rating sheet for that
 * purchase in a bare FragmentActivity. It checks that a submit without a rating is refused, then
 * submits a rating and waits for the stored review.
 */
package com.talnenia.marketplace.ui.privatestore

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreDetailsActivity
import com.talnenia.marketplace.ui.ratingsandreview.RatingBottomSheet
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
 * As the seeded student signed in: a package's details lead to checkout (the coupon is tried there,
 * MarketplacePurchaseActivityTest), and the course player's review prompt stores the rating.
 */
@RunWith(RobolectricTestRunner::class)
class StoreDetailsAndCouponTest {
    private lateinit var backend: Backend
    /**
     * A getter, so it reads the application Robolectric creates for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()


    @Test
    fun aPackageNotYetBoughtGoesToCheckout() {
        // The details screen takes the product id from the "course id" extra, whose key contains a
        // space.
        val a = Robolectric.buildActivity(PrivateStoreDetailsActivity::class.java, Intent(app, PrivateStoreDetailsActivity::class.java)
            .putExtra("course id", "prod-physics")).setup().get()
        val action = a.findViewById<TextView>(R.id.btStoreAction)
        // The action button stays hidden until the details request has answered, so its visibility
        // marks the loaded package.
        waitUntil("details") { action.visibility == View.VISIBLE }
        assertEquals("Physics Crash Course", a.findViewById<TextView>(R.id.tvStoreTitle).text.toString())
        assertEquals("Buy now", action.text.toString())
        action.performClick()
        // nextStartedActivity returns the recorded intent without starting the activity, so only
        // the target class and the extras are checked.
        val checkout = shadowOf(a).nextStartedActivity
        assertEquals("com.talnenia.marketplace.ui.cart.MarketplacePurchaseActivity", checkout.component?.className)
        // The product id travels as a string array list even for a single product, the same shape
        // MarketplacePurchaseActivityTest builds by hand.
        assertEquals(arrayListOf("prod-physics"), checkout.getStringArrayListExtra("productid"))
        assertEquals("online_course", checkout.getStringExtra("product_type"))
    }

    @Test
    fun theReviewPromptStoresTheRating() {
        // insert returns the stored object, whose _id both names the purchase for the sheet and
        // finds the review afterwards.
        val purchase = backend.store.insert("purchases", JsonObject().apply { addProperty("userId", "user-student"); addProperty("productId", "prod-physics") })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RatingBottomSheet.newInstance(Store.str(purchase, "_id")).show(host.supportFragmentManager, "Review")
        // show commits asynchronously, and idling runs the commit so findFragmentByTag can find
        // the sheet and its view.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = host.supportFragmentManager.findFragmentByTag("Review")!!.requireView()
        sheet.findViewById<View>(R.id.btnSubmitReview).performClick()
        // Checked with no wait, so the missing-rating check happens on the click itself.
        assertEquals("Please rate the course", sheet.findViewById<TextView>(R.id.tvRatingError).text.toString())
        sheet.findViewById<RatingBar>(R.id.rbCourseRating).rating = 4f
        sheet.findViewById<EditText>(R.id.etCourseReview).setText("Clear lessons")
        sheet.findViewById<View>(R.id.btnSubmitReview).performClick()
        waitUntil("review") { backend.store.where("reviews", "purchaseId", Store.str(purchase, "_id")).isNotEmpty() }
        // single() also fails the test if the submits stored more than one review for this
        // purchase.
        assertTrue(backend.store.where("reviews", "purchaseId", Store.str(purchase, "_id")).single().get("rating").asInt == 4)
    }
}
