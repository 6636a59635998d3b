package com.talnenia.connect.views.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.doubts.DoubtsFragment
import com.talnenia.connect.views.events.EventDetailsActivity
import com.talnenia.connect.views.fee.activity.YourInstallmentsActivity
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.connect.views.homepage.HomepagePagerAdapter
import com.talnenia.marketplace.ui.accesscourse.ViewCourseActivity
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreAllProductsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * Job 12: the home's dashboard tab shows the institute's events (a tap opens the event), its fee card opens the
 * installments and its doubt card moves the home to the doubts tab.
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
        waitUntil("the dashboard") { home.supportFragmentManager.fragments.any { it is DashBoardNewFragment && it.view != null } }
        val dashboard = home.supportFragmentManager.fragments.filterIsInstance<DashBoardNewFragment>().single()
        val events = dashboard.requireView().findViewById<RecyclerView>(ViewIds.rvEvents)
        waitUntil("the events") { events.measure(0, 0); events.layout(0, 0, 2000, 1000); events.childCount > 0 }
        events.getChildAt(0).findViewById<TextView>(ViewIds.tvStream).performClick()
        val event = shadowOf(home).nextStartedActivity
        assertEquals(EventDetailsActivity::class.java.name, event.component!!.className)
        assertEquals("Parent-teacher meeting", event.getStringExtra("title"))

        dashboard.requireView().findViewById<View>(ViewIds.cardPayFees).performClick()
        assertEquals(YourInstallmentsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        dashboard.requireView().findViewById<View>(ViewIds.cardAskDoubt).performClick()
        val pager = home.findViewById<ViewPager>(ViewIds.vp)
        assertTrue((pager.adapter as HomepagePagerAdapter).getItem(pager.currentItem) is DoubtsFragment)
    }

    @Test
    fun showAllCoursesListsTheStorePackagesAndARowOpensOne() {
        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        waitUntil("the dashboard") { home.supportFragmentManager.fragments.any { it is DashBoardNewFragment && it.view != null } }
        val dashboard = home.supportFragmentManager.fragments.filterIsInstance<DashBoardNewFragment>().single()
        dashboard.requireView().findViewById<View>(ViewIds.tvShowAllLikeCourses).performClick()
        val all = shadowOf(home).nextStartedActivity
        assertEquals(PrivateStoreAllProductsActivity::class.java.name, all.component!!.className)

        val store = Robolectric.buildActivity(PrivateStoreAllProductsActivity::class.java, all).setup().visible().get()
        val list = store.findViewById<RecyclerView>(ViewIds.rvStoreAllProducts)
        waitUntil("the packages") { list.adapter?.itemCount == 2 }
        assertEquals("Physics Crash Course", list.row(0).findViewById<TextView>(ViewIds.tvStoreCourseTitle).text.toString())
        list.row(0).performClick()
        val course = shadowOf(store).nextStartedActivity
        assertEquals(ViewCourseActivity::class.java.name, course.component!!.className)
        assertEquals("prod-physics", course.getStringExtra("course id"))
    }
}
