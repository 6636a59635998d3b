/*
 * Drives the home screen's dashboard tab and the store flows reachable from it, each test on a
 * fresh student backend. The dashboard fragment is found among the home's fragments once its view
 * exists, and its lists are then polled until server data arrives. The purchase test adds a
 * package to the cart through the API and completes payment in the payment screen. It then
 * rebuilds the home so the purchased row reloads. Finally it logs in as another student to check
 * that the same course is locked and leads to its package page.
 */
package com.talnenia.connect.views.dashboard

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.doubts.DoubtsFragment
import com.talnenia.connect.views.ViewPdfActivity
import com.talnenia.connect.views.events.EventDetailsActivity
import com.talnenia.connect.views.fee.activity.YourInstallmentsActivity
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.connect.views.homepage.HomepagePagerAdapter
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.marketplace.ReqAddToCart
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.row
import com.talnenia.connect.views.homepage.marketplace.MarketplaceFragment
import com.talnenia.marketplace.R.id as MarketIds
import com.talnenia.marketplace.ui.accesscourse.ViewCourseActivity
import com.talnenia.marketplace.ui.cart.MarketplacePaymentActivity
import com.talnenia.marketplace.ui.cart.loadFeatureInit
import org.robolectric.shadows.ShadowToast
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreAllProductsActivity
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend
import java.io.File

/**
 * The home's dashboard tab shows the institute's events (a tap opens the event), its fee card opens the
 * installments and its doubt card moves the home to the doubts tab; it and the Online Store tab list the store's
 * packages, and the purchased courses row lists what was bought; a bought course's locked content opens, and another
 * student, who has not bought it, finds it locked and is led to the package.
 */
@RunWith(RobolectricTestRunner::class)
class DashBoardNewFragmentTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun eventsAndQuickCardsLeadOn() {
        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        // The dashboard is created by the home's pager, so it is found by type once it has a view.
        waitUntil("the dashboard") { home.supportFragmentManager.fragments.any { it is DashBoardNewFragment && it.view != null } }
        val dashboard = home.supportFragmentManager.fragments.filterIsInstance<DashBoardNewFragment>().single()
        val events = dashboard.requireView().findViewById<RecyclerView>(ViewIds.rvEvents)
        // Laid out wide enough for rows to attach; the events arrive asynchronously.
        waitUntil("the events") { events.measure(0, 0); events.layout(0, 0, 2000, 1000); events.childCount > 0 }
        // The stream text is the tap target that opens the event details.
        events.getChildAt(0).findViewById<TextView>(ViewIds.tvStream).performClick()
        val event = shadowOf(home).nextStartedActivity
        assertEquals(EventDetailsActivity::class.java.name, event.component!!.className)
        assertEquals("Parent-teacher meeting", event.getStringExtra("title"))

        dashboard.requireView().findViewById<View>(ViewIds.cardPayFees).performClick()
        // The fee card starts the installments screen directly.
        assertEquals(YourInstallmentsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        dashboard.requireView().findViewById<View>(ViewIds.cardAskDoubt).performClick()
        val pager = home.findViewById<ViewPager>(ViewIds.vp)
        // The doubt card starts no activity: it moves the home pager to the doubts page, which is
        // read back through the adapter.
        assertTrue((pager.adapter as HomepagePagerAdapter).getItem(pager.currentItem) is DoubtsFragment)
    }

    /**
     * Waits for the dashboard fragment's view and returns it; single() throws if the home holds
     * more than one dashboard.
     */
    private fun dashboardOf(home: HomepageActivity): View {
        waitUntil("the dashboard") { home.supportFragmentManager.fragments.any { it is DashBoardNewFragment && it.view != null } }
        return home.supportFragmentManager.fragments.filterIsInstance<DashBoardNewFragment>().single().requireView()
    }

    @Test
    fun theStorePackagesOpenLockedUntilBoughtAndThePurchasedCoursesAreListed() {
        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        val liked = dashboardOf(home).findViewById<RecyclerView>(ViewIds.rvCoursesYouLike)
        // Two packages are expected from the store.
        waitUntil("courses you may like") { liked.adapter?.itemCount == 2 }
        val pager = home.findViewById<ViewPager>(ViewIds.vp)
        val adapter = pager.adapter as HomepagePagerAdapter
        // Finds the marketplace page by searching the adapter rather than assuming its position in
        // the tab order.
        pager.currentItem = (0 until adapter.count).first { adapter.getItem(it) is MarketplaceFragment }
        // The store tab loads its own package list; it should hold the same two entries as the
        // dashboard row.
        waitUntil("the Online Store tab") {
            home.supportFragmentManager.fragments.filterIsInstance<MarketplaceFragment>().firstOrNull()?.view
                ?.findViewById<RecyclerView>(ViewIds.rvStorePackages)?.adapter?.itemCount == 2
        }

        // Both packages bought in one paid order: the purchased courses row shows the two; the locked content opens.
        loadFeatureInit()
        // The login token saved in prefs, sent as a bearer header.
        val token = "Bearer ${Prefs.getString("token", "")}"
        // execute runs the cart request synchronously, so the product is in the cart before the
        // payment screen fetches it.
        ApiUtils.getUserService().addToMarketplaceCart(token, ReqAddToCart(listOf("prod-physics"))).execute()
        val pay = Robolectric.buildActivity(MarketplacePaymentActivity::class.java).setup().get()
        // The payment screen fetches the cart asynchronously, and its order id is needed for the
        // capture call.
        waitUntil("the order") { pay.cart != null }
        // Calls the success callback directly with a payment id and what AppSession.capture
        // returns for the cart's order.
        pay.onPaymentSuccess("pay_1", AppSession.capture(backend, pay.cart!!.data.orderId, 149900))
        // The success panel shows once the purchase has gone through.
        waitUntil("the purchase") { pay.findViewById<View>(MarketIds.clSuccess).visibility == View.VISIBLE }
        // A new home is built so its dashboard loads the purchased list after the purchase.
        val after = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        val purchased = dashboardOf(after).findViewById<RecyclerView>(ViewIds.rvCourses)
        waitUntil("the purchased courses") { purchased.adapter?.itemCount == 2 }
        Prefs.putString("publicstorethemecolor", null) // as the login leaves it when the store names no colour: the default one is used
        (0 until 2).map { purchased.row(it) }.first { it.findViewById<TextView>(ViewIds.tvStoreCourseTitle).text.toString() == "Physics Crash Course" }.performClick()
        // The bought course opens unlocked, so the picked content offers a view button instead of
        // a buy button.
        val bought = formulaSheetOf(shadowOf(after).nextStartedActivity)
        val viewPdf = bought.findViewById<TextView>(MarketIds.btMarketplaceViewContent)
        assertEquals("View PDF", viewPdf.text.toString())
        viewPdf.performClick() // the sheet downloads from the address the course gives
        val sheet = Robolectric.buildActivity(ViewPdfActivity::class.java, shadowOf(bought).nextStartedActivity).setup().get()
        // The viewer sets path once the download has finished; until then it is empty.
        waitUntil("the formula sheet") { sheet.path.isNotEmpty() }
        // The downloaded PDF is read as text and checked for a text-showing operator that carries
        // the formula.
        assertTrue("(v = u + at) Tj" in File(sheet.path).readText())

        // Another student, who has not bought it, opens it as a visitor sees it: the locked one asks for the purchase.
        AppSession.logIn("9000000005", "student123", AppSession.STUDENT)
        val other = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        val likes = dashboardOf(other).findViewById<RecyclerView>(ViewIds.rvCoursesYouLike)
        waitUntil("courses he may like") { likes.adapter?.itemCount == 2 }
        // The first liked-course row is the physics package, as the product id checked below
        // confirms.
        likes.row(0).performClick()
        val course = formulaSheetOf(shadowOf(other).nextStartedActivity)
        // For a student without the purchase, the content title is replaced by the locked message.
        assertEquals("Purchase course to access this content", course.findViewById<TextView>(MarketIds.tvMarketplaceLectName).text.toString())
        val buy = course.findViewById<TextView>(MarketIds.btMarketplaceViewContent)
        assertEquals("Buy Now", buy.text.toString())
        // Buy Now starts the package details page for the course's product id.
        buy.performClick()
        val details = shadowOf(course).nextStartedActivity
        assertEquals(PrivateStoreDetailsActivity::class.java.name, details.component?.className)
        assertEquals("prod-physics", details.getStringExtra("course id"))
        val pack = Robolectric.buildActivity(PrivateStoreDetailsActivity::class.java, details).setup().get() // its counts and price
        // The price text fills in once the package loads, so its value marks the loaded screen.
        waitUntil("the package's price") { pack.findViewById<TextView>(MarketIds.tvStorePrice).text.toString() == "₹ 1499.00" }
        assertEquals("1 sections, 1 videos, 1 files, 0 quizzes, 0 live classes", pack.findViewById<TextView>(MarketIds.tvStoreSummary).text.toString())
        // Neither failure toast may have appeared at any point in the test.
        assertFalse(ShadowToast.showedToast("Unable to get courses you may like") || ShadowToast.showedToast("Unable to fetch course contents!"))
    }

    /** The course player [open] starts, with the physics course's second content ("Formula sheet") picked. */
    private fun formulaSheetOf(open: Intent): ViewCourseActivity {
        // Built from the intent the earlier tap started.
        val course = Robolectric.buildActivity(ViewCourseActivity::class.java, open).setup().get()
        val sections = course.findViewById<RecyclerView>(MarketIds.rv_marketplace_viewCourse)
        // The course has exactly one section.
        waitUntil("the course's sections") { sections.adapter?.itemCount == 1 }
        // The inner list is the section row's own RecyclerView; tapping its row 1 selects that
        // content in the player.
        sections.row(0).findViewById<RecyclerView>(MarketIds.rvSectionContents).row(1).performClick()
        return course
    }

    @Test
    fun showAllCoursesListsTheStorePackagesAndARowOpensOne() {
        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        // Show all starts the all-products screen instead of switching to the store tab.
        dashboardOf(home).findViewById<View>(ViewIds.tvShowAllLikeCourses).performClick()
        val all = shadowOf(home).nextStartedActivity
        assertEquals(PrivateStoreAllProductsActivity::class.java.name, all.component!!.className)

        val store = Robolectric.buildActivity(PrivateStoreAllProductsActivity::class.java, all).setup().visible().get()
        val list = store.findViewById<RecyclerView>(ViewIds.rvStoreAllProducts)
        waitUntil("the packages") { list.adapter?.itemCount == 2 }
        // The physics package is first in the list.
        assertEquals("Physics Crash Course", list.row(0).findViewById<TextView>(ViewIds.tvStoreCourseTitle).text.toString())
        list.row(0).performClick()
        val course = shadowOf(store).nextStartedActivity
        assertEquals(ViewCourseActivity::class.java.name, course.component!!.className)
        // The row passes its product id under the course id key, the same key the locked course's
        // Buy Now uses.
        assertEquals("prod-physics", course.getStringExtra("course id"))
    }
}

