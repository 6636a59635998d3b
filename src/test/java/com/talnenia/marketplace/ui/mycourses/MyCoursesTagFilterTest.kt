/*
 * Drives the purchased-courses screen under Robolectric for the seeded student, whose two purchase
 * records are inserted in start before any activity is built. Each test waits until both the
 * course list and the filter categories have loaded, opens the filter sheet from the toolbar,
 * picks the first tag, presses done and then reads what the list shows. The first test also types
 * into the toolbar search while the tag is active and finally uses clear all. The second deletes
 * every purchase first and checks that the empty message survives a tag. The rows and filter
 * helpers force layout and fragment commits that nothing else runs in these tests.
 */
package com.talnenia.marketplace.ui.mycourses

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.marketplace.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store

/**
 * As the seeded student with two purchased courses: the filter sheet offers the store's categories, a picked
 * tag narrows the list to its courses (together with the search text), and "clear all" shows them all again.
 */
@RunWith(RobolectricTestRunner::class)
class MyCoursesTagFilterTest {
    /**
     * Set anew in start for every test and stopped in stop, so no test sees another's inserted or
     * removed purchases.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // Inserted before the activity is built, so the screen's first load already finds both
        // courses. That load is what the wait for two adapter items depends on.
        for (id in listOf("prod-physics", "prod-intro")) {
            backend.store.insert("purchases", JsonObject().apply { addProperty("userId", "user-student"); addProperty("productId", id) })
        }
    }

    @After
    fun stop() = backend.stop()

    /**
     * A RecyclerView creates row views only after measure and layout, and nothing lays it out in
     * these tests. This forces a 1080-wide pass up to 4000 tall and returns the bound children, so
     * rows below that height would be missing.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Showing the sheet commits a fragment transaction asynchronously. Idling the main looper runs
     * that commit so the "Filter" fragment and its view exist, and the !! fails the test if the
     * sheet was never added.
     */
    private fun MyPurchasedCoursesActivity.filter(): View {
        findViewById<View>(R.id.toolbar_my_courses).findViewById<View>(R.id.imgToolbarFilter).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentByTag("Filter")!!.requireView()
    }

    @Test
    fun aTagNarrowsThePurchasedCoursesAndClearAllShowsThemAll() {
        val mine = Robolectric.buildActivity(MyPurchasedCoursesActivity::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.rv_store_my_courses)
        // Both conditions are needed because the courses and the category tags arrive separately.
        // Opening the sheet before filterTagList fills would leave no tag to pick.
        waitUntil("my courses and the categories") { list.adapter?.itemCount == 2 && mine.filterTagList.size == 2 }

        val sheet = mine.filter()
        val tags = sheet.findViewById<RecyclerView>(R.id.rvStoreAllProductFilter).rows().map { it.findViewById<TextView>(R.id.bt_filter_name) }
        assertEquals(listOf("Science", "Foundation"), tags.map { it.text.toString() })
        tags[0].performClick()
        sheet.findViewById<View>(R.id.bt_storeFilterDone).performClick()
        // The rows are read straight after done with no wait, so this relies on the filter being
        // applied within the click on the main thread.
        val shown = list.rows().map { it.findViewById<TextView>(R.id.tvMyCourseName).text.toString() }
        assertEquals(listOf("Physics Crash Course"), shown)

        // The search text and the tag apply together.
        mine.findViewById<View>(R.id.toolbar_my_courses).findViewById<EditText>(R.id.etAdminToolBarSearch).setText("intro")
        // The tag is still active, so text that matches only the other course leaves nothing. This
        // shows the search narrows the tagged list instead of replacing it.
        waitUntil("the search") { list.adapter?.itemCount == 0 }

        mine.findViewById<View>(R.id.toolbar_my_courses).findViewById<EditText>(R.id.etAdminToolBarSearch).setText("")
        // Emptying the search brings back only the one tagged course, because the tag stays
        // applied until clear all.
        waitUntil("the search cleared") { list.adapter?.itemCount == 1 }
        mine.filter().findViewById<View>(R.id.bt_storeFilterClearAll).performClick()
        assertEquals(2, list.adapter?.itemCount)
    }

    @Test
    fun withNoPurchasesTheEmptyMessageShowsAloneAndATagStillApplies() {
        // Deletes each of the student's purchases by its _id, including the two added in start,
        // before the activity is built.
        backend.store.where("purchases", "userId", "user-student").forEach { backend.store.remove("purchases", Store.str(it, "_id")) }
        val mine = Robolectric.buildActivity(MyPurchasedCoursesActivity::class.java).setup().get()
        waitUntil("the empty list and the categories") {
            mine.findViewById<View>(R.id.llEmptyCourses).visibility == View.VISIBLE && mine.filterTagList.size == 2
        }
        assertEquals(View.GONE, mine.findViewById<View>(R.id.llMyCourse).visibility)

        val sheet = mine.filter()
        sheet.findViewById<RecyclerView>(R.id.rvStoreAllProductFilter).rows()[0].findViewById<TextView>(R.id.bt_filter_name).performClick()
        sheet.findViewById<View>(R.id.bt_storeFilterDone).performClick()
        // Picking a tag when there is nothing to filter leaves the empty message showing.
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.llEmptyCourses).visibility)
    }
}
