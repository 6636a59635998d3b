/*
 * Walks the admin store's recommended-product purchase and the institute's product search through
 * real activities against a test backend signed in as the admin. The purchase goes list, detail,
 * Buy now, payment screen, each screen built from the intent the previous one started, and checks
 * the payment order the backend created for the product. Payment outcomes are fed to the payment
 * activity's onPaymentSuccess callback by the test itself, first with a tenth of the price and
 * then with the full price, and only the second may mark the order paid and drop the product from
 * the recommended list.
 */
package com.talnenia.connect.admin.views.store

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.store.activity.AllProductsActivity
import com.talnenia.connect.admin.views.store.activity.RecommendedProductDetailsActivity
import com.talnenia.connect.admin.views.store.activity.RecommendedProductsActivity
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store
import java.time.Duration

/** The admin's store: the products the platform offers the institute, buying one (paid only by a captured payment of its price), and the institute's own products. */
@RunWith(RobolectricTestRunner::class)
class AdminStoreJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Measures and lays the list out at 1080 by 4000 so its rows get view holders;
     * findViewHolderForAdapterPosition returns null for rows that have not been laid out.
     */
    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    @Test
    fun aRecommendedProductIsBoughtOnlyWithACapturedPaymentOfItsPrice() {
        val list = Robolectric.buildActivity(RecommendedProductsActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(ViewIds.rvRecommended)
        // Two recommended products before buying; after the purchase a fresh list screen should
        // show one.
        waitUntil("the recommended products") { rv.adapter?.itemCount == 2 }
        val picture = rv.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(ViewIds.imgThumbnail)
        // Each poll advances the main looper's clock by 100 ms so delayed posted work can run, and
        // the wait ends once the thumbnail holds a bitmap.
        waitUntil("the product's picture") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); picture.drawable is BitmapDrawable }
        // Laid out again before the tap so the holder is fetched from the current layout.
        rv.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.cdAllCourse).performClick()
        val detailsIntent = shadowOf(list).nextStartedActivity
        assertEquals(RecommendedProductDetailsActivity::class.java.name, detailsIntent.component!!.className)

        val details = Robolectric.buildActivity(RecommendedProductDetailsActivity::class.java, detailsIntent).setup().get()
        assertEquals("JEE Test Series", details.findViewById<TextView>(ViewIds.tvProdName).text.toString())
        details.findViewById<TextView>(ViewIds.tvBuyNow).performClick()
        var payment: Intent? = null
        // nextStartedActivity returns each started intent once and null when none is pending; the
        // also keeps the intent that ended the wait.
        waitUntil("the payment screen") { shadowOf(details).nextStartedActivity?.also { payment = it } != null }
        assertEquals(TutorPaymentActivity::class.java.name, payment!!.component!!.className)
        assertEquals("adminstore", payment!!.getStringExtra("type"))
        val order = backend.store.first("paymentOrders", "productId", "aprod-jee")
        // The order id handed to the payment screen is the stored order's _id prefixed with
        // order_, tying the screen to the order for aprod-jee.
        assertEquals("order_" + Store.str(order, "_id"), payment!!.getStringExtra("razorpayOrderId"))

        // Until the gateway reports, no success is shown; a captured payment of 499.90 instead of 4,999 buys nothing; with
        // 4,999 captured (the test's own call) the product is bought and leaves the recommended list.
        val pay = Robolectric.buildActivity(TutorPaymentActivity::class.java, payment).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.GONE, pay.findViewById<View>(ViewIds.cdSuccess).visibility)
        val orderId = payment!!.getStringExtra("razorpayOrderId")!!
        // 49990 is one tenth of the 499900 used below; the wait only proves the callback reached
        // the backend, and the assertion after it checks the order stayed unpaid.
        pay.onPaymentSuccess(null, AppSession.capture(backend, orderId, 49990))
        // The request log is read while holding the backend's monitor.
        waitUntil("the refusal") { synchronized(backend) { backend.log.contains("POST /api/v1/admin/store/purchase/callback") } }
        assertFalse(order.get("paid").asBoolean)
        pay.onPaymentSuccess(null, AppSession.capture(backend, orderId, 499900))
        waitUntil("the success") { pay.findViewById<View>(ViewIds.cdSuccess).visibility == View.VISIBLE }
        // A new list screen is built after the purchase, so one row left shows the bought product
        // is no longer recommended.
        val again = Robolectric.buildActivity(RecommendedProductsActivity::class.java).setup().get().findViewById<RecyclerView>(ViewIds.rvRecommended)
        waitUntil("the recommended products left") { again.adapter?.itemCount == 1 }
    }

    @Test
    fun theInstitutesOwnProductsAreListedAndSearched() {
        // With store type 0 the list holds the institute's one product; the search box lives
        // inside the toolbar view, so it is looked up there.
        val intent = Intent(RuntimeEnvironment.getApplication(), AllProductsActivity::class.java).putExtra("store type", 0)
        val activity = Robolectric.buildActivity(AllProductsActivity::class.java, intent).setup().get()
        val rv = activity.findViewById<RecyclerView>(ViewIds.rvStoreAllProduct)
        waitUntil("the institute's products") { rv.adapter?.itemCount == 1 }
        val search = activity.findViewById<View>(ViewIds.toolbar_adminAllProducts)
            .findViewById<TextView>(ViewIds.etAdminToolBarSearch)
        // No product matches chemistry and the one product matches physics; each count is awaited
        // because the list may update after the text changes.
        search.text = "chemistry"
        waitUntil("the search") { rv.adapter?.itemCount == 0 }
        search.text = "physics"
        waitUntil("the search") { rv.adapter?.itemCount == 1 }
    }
}
