package com.talnenia.marketplace.ui.cart

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.persistance.dao.AddressDao
import com.talnenia.connect.persistance.local.Database
import com.talnenia.connect.persistance.Address
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.utils.FacebookEventHelper
import com.talnenia.connect.utils.Utils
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
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/**
 * Jobs 70 and 71 as the seeded student signed in: commit a free course without the gateway, and find it among the
 * purchased courses. The product is put in the cart the way the checkout screen
 * (job 69) leaves it; the address table the screens inject is registered as
 * its definitions build them.
 */
@RunWith(RobolectricTestRunner::class)
class MarketplaceCheckoutTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var database: Database

    @Before
    fun signIn() {
        backend = Backend.start()
        val login = ApiUtils.getUserService().loginUser("loginviaphoneno", hashMapOf("phone" to "9000000003", "password" to "student123")).blockingGet()
        Prefs.putString("token", login.token)
        Prefs.putString("user_id", login.user.userId)
        Prefs.putString("my_organization", "org-1")
        Prefs.putInt("user_role", 1)
        Prefs.putString("email", "student@chirm.example")
        Prefs.putString("userphone", "9000000003")
        database = Database(app)
        val dao = AddressDao(database)
        StandAloneContext.loadKoinModules(module {
            definitions.add(BeanDefinition("", AddressDao::class, Kind.Single, allowOverride = true, definition = { dao }))
        })
        loadFeatureInit()
    }

    @After
    fun stop() {
        StandAloneContext.stopKoin()
        database.close()
        backend.stop()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return getChildAt(i)
    }

    /** The cart as the checkout screen (job 69) leaves it: cleared, then holding only this product. */
    private fun cartWith(productId: String) {
        val token = "Bearer ${Prefs.getString("token", "")}"
        ApiUtils.getUserService().removeFromMarketplaceCart(token, true, ReqAddToCart(listOf(""))).execute()
        ApiUtils.getUserService().addToMarketplaceCart(token, ReqAddToCart(listOf(productId))).execute()
    }

    @Test
    fun aFreeCourseIsCommittedAndListedAmongThePurchasedCourses() {
        cartWith("prod-intro")
        val pay = Robolectric.buildActivity(MarketplacePaymentActivity::class.java, Intent(app, MarketplacePaymentActivity::class.java)
            .putExtra("ProductName", "Free Introduction").putExtra("ProductId", "prod-intro")).setup().get()
        waitFor("success view") { pay.findViewById<View>(R.id.clSuccess).visibility == View.VISIBLE }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        assertEquals(SelectOrganisation::class.java.name, shadowOf(pay).nextStartedActivity.component?.className)

        val mine = Robolectric.buildActivity(MyPurchasedCoursesActivity::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.rv_store_my_courses)
        waitFor("my courses") { (list.adapter?.itemCount ?: 0) >= 1 }
        val search = mine.findViewById<View>(R.id.toolbar_my_courses).findViewById<EditText>(R.id.etAdminToolBarSearch)
        search.setText("no such course")
        waitFor("search") { list.adapter?.itemCount == 0 }
        search.setText("free intro")
        waitFor("search") { list.adapter?.itemCount == 1 }
        list.row(0).performClick()
        val landing = shadowOf(mine).nextStartedActivity
        assertEquals(StaffCourseLandingActivity::class.java.name, landing.component?.className)
        assertEquals("prod-intro", landing.getStringExtra(EXTRA_CONTENT_ID))

        mine.findViewById<View>(R.id.btBuyCourses).performClick()
        assertEquals(PrivateStoreLandingActivity::class.java.name, shadowOf(mine).nextStartedActivity.component?.className)
    }
}
