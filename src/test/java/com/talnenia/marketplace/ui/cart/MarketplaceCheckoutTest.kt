/*
 * signIn prepares the session, the contact prefs and the feature definitions. The test fills the
 * cart through cartWith and opens the payment screen for a free product, which confirms without
 * the gateway. It then opens the purchased-courses list, searches it and follows its links. row()
 * gives a list a layout pass so its rows can be clicked.
 */
package com.talnenia.marketplace.ui.cart

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.persistance.Address
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.address.AddressSelectorActivity
import com.talnenia.marketplace.ui.cart.payment.ContactDetailsBottomSheet
import com.talnenia.marketplace.ui.mycourses.MyPurchasedCoursesActivity
import com.talnenia.marketplace.ui.mycourses.StaffCourseLandingActivity
import com.talnenia.marketplace.ui.mycourses.EXTRA_CONTENT_ID
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreLandingActivity
import com.talnenia.connect.model.marketplace.ReqAddToCart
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
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/**
 * As the seeded student signed in: commit a free course without the gateway, and find it among the
 * purchased courses. The product is put in the cart the way the checkout screen
 * leaves it.
 */
@RunWith(RobolectricTestRunner::class)
class MarketplaceCheckoutTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        backend = AppSession.signIn(AppSession.STUDENT)
        Prefs.putString("email", "student@chirm.example")
        Prefs.putString("userphone", "9000000003")
        loadFeatureInit()
    }

    @After
    fun stop() = backend.stop()


    private fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return getChildAt(i)
    }

    /** The cart as the checkout screen leaves it: cleared, then holding only this product. */
    private fun cartWith(productId: String) {
        val token = "Bearer ${Prefs.getString("token", "")}"
        // Both calls run synchronously through execute, so the cart is settled before the payment
        // screen opens.
        ApiUtils.getUserService().removeFromMarketplaceCart(token, true, ReqAddToCart(listOf(""))).execute()
        ApiUtils.getUserService().addToMarketplaceCart(token, ReqAddToCart(listOf(productId))).execute()
    }

    @Test
    fun aFreeCourseIsCommittedAndListedAmongThePurchasedCourses() {
        cartWith("prod-intro")
        val pay = Robolectric.buildActivity(MarketplacePaymentActivity::class.java, Intent(app, MarketplacePaymentActivity::class.java)
            .putExtra("ProductName", "Free Introduction").putExtra("ProductId", "prod-intro")).setup().get()
        // A free product needs no gateway, so the screen reaches the success view by itself.
        waitUntil("success view") { pay.findViewById<View>(R.id.clSuccess).visibility == View.VISIBLE }
        // The move away from the success view is delayed. Idling the main looper four seconds runs
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        assertEquals(SelectOrganisation::class.java.name, shadowOf(pay).nextStartedActivity.component?.className)

        val mine = Robolectric.buildActivity(MyPurchasedCoursesActivity::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.rv_store_my_courses)
        // At least one course, counting the one just committed.
        waitUntil("my courses") { (list.adapter?.itemCount ?: 0) >= 1 }
        val search = mine.findViewById<View>(R.id.toolbar_my_courses).findViewById<EditText>(R.id.etAdminToolBarSearch)
        // The list filters as the search text changes. No match empties it, and the lowercase
        // partial "free intro" keeps the one free course.
        search.setText("no such course")
        waitUntil("search") { list.adapter?.itemCount == 0 }
        search.setText("free intro")
        waitUntil("search") { list.adapter?.itemCount == 1 }
        // A purchased course opens the landing screen, keyed by its content id.
        list.row(0).performClick()
        val landing = shadowOf(mine).nextStartedActivity
        assertEquals(StaffCourseLandingActivity::class.java.name, landing.component?.className)
        assertEquals("prod-intro", landing.getStringExtra(EXTRA_CONTENT_ID))

        // The buy-courses button leads to the store landing screen.
        mine.findViewById<View>(R.id.btBuyCourses).performClick()
        assertEquals(PrivateStoreLandingActivity::class.java.name, shadowOf(mine).nextStartedActivity.component?.className)
    }
}
