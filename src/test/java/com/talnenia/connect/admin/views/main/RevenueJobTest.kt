/*
 * Walks the admin's revenue screens under Robolectric against a backend started for each test: the
 * purchase analysis pager with its day and week pages, the list of products sold, a single
 * product's info screen, and the transaction list with its detail sheet. The page helper waits
 * until a fragment of the requested type is attached with a view before returning that view, so a
 * pager page is read only once it exists. Screens started by a click are not launched; their
 * recorded intents are checked and, where the test goes on, passed to a newly built activity.
 */
package com.talnenia.connect.admin.views.main

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.main.activity.PurchaseAnalysisActivity
import com.talnenia.connect.admin.views.main.activity.RevenueProductInfoActivity
import com.talnenia.connect.admin.views.main.activity.RevenueProductInfoListActivity
import com.talnenia.connect.admin.views.main.activity.TransactionsListActivity
import com.talnenia.connect.admin.views.main.fragment.NewRevenueDayFragment
import com.talnenia.connect.admin.views.main.fragment.NewRevenueWeekFragment
import com.talnenia.connect.admin.views.main.fragment.ProductInfoFragment
import com.talnenia.connect.admin.views.main.fragment.TransactionDetailsFragment
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * Store revenue by period from the stored orders (today one course for 1,499, this week two, a
 * book nine days ago), the transaction list and its detail sheet, the products sold and one product's sales.
 */
@RunWith(RobolectricTestRunner::class)
class RevenueJobTest {
    /**
     * Assigned by signIn before each test and stopped after it.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    /**
     * The reified type parameter lets the helper match fragments by class; it waits because a
     * pager page may not exist until the pager shows it.
     */
    private inline fun <reified T : Fragment> PurchaseAnalysisActivity.page(): View {
        waitUntil("the ${T::class.simpleName} page") { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.first { it is T }.requireView()
    }

    @Test
    fun eachPeriodShowsItsOwnTotalsAndViewAllListsTheProductsSold() {
        val activity = Robolectric.buildActivity(PurchaseAnalysisActivity::class.java).setup().get()
        val day = activity.page<NewRevenueDayFragment>()
        // Waiting on the sold count also waits for the load to finish, so the total and cart
        // figures after it are read without waiting.
        waitUntil("today's revenue") { day.findViewById<TextView>(ViewIds.tvProductSold).text.toString() == "1" }
        assertEquals(true, day.findViewById<TextView>(ViewIds.tvTotalRevenue).text.contains("1,499"))
        assertEquals("1", day.findViewById<TextView>(ViewIds.tvNumCartItems).text.toString())

        // Index 1 is the week page, which the lookup right after expects as
        // NewRevenueWeekFragment.
        activity.findViewById<ViewPager2>(ViewIds.viewPagerRevenue).currentItem = 1
        val week = activity.page<NewRevenueWeekFragment>()
        waitUntil("the week's revenue") { week.findViewById<TextView>(ViewIds.tvProductSold).text.toString() == "2" }
        // Two sales at 1,499 each make 2,998.
        assertEquals(true, week.findViewById<TextView>(ViewIds.tvTotalRevenue).text.contains("2,998"))
        // The day tab keeps its own period.
        assertEquals("1", day.findViewById<TextView>(ViewIds.tvProductSold).text.toString())

        val sales = day.findViewById<RecyclerView>(ViewIds.rvProductSales)
        // Today's one sale gives one row in the products-sold list.
        waitUntil("today's products sold") { sales.adapter?.itemCount == 1 }
        assertEquals("1 units sold", sales.row(0).findViewById<TextView>(ViewIds.tvProdSold).text.toString())
        day.findViewById<View>(ViewIds.btnViewAllSales).performClick()
        // Robolectric records the intent the click started instead of launching it, and
        // nextStartedActivity returns it.
        val listIntent = shadowOf(activity).nextStartedActivity
        assertEquals(RevenueProductInfoListActivity::class.java.name, listIntent.component!!.className)

        // The recorded intent is given to a newly built activity so that any extras it carries
        // reach the list screen.
        val list = Robolectric.buildActivity(RevenueProductInfoListActivity::class.java, listIntent).setup().get()
        val products = list.findViewById<RecyclerView>(ViewIds.rvProducts)
        // The list is checked right after setup with no wait, and must hold the one product sold
        // on the day page.
        assertEquals(1, products.adapter?.itemCount)
        products.row(0).performClick()
        val infoIntent = shadowOf(list).nextStartedActivity
        assertEquals(RevenueProductInfoActivity::class.java.name, infoIntent.component!!.className)
        // productid carries the product's id to the info screen; the next test starts that screen
        // with the same extra.
        assertEquals("prod-physics", infoIntent.getStringExtra("productid"))
    }

    @Test
    fun aProductsSummaryShowsTheUnitsSoldInTheChosenPeriod() {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), RevenueProductInfoActivity::class.java)
            .putExtra("productid", "prod-physics")
        val activity = Robolectric.buildActivity(RevenueProductInfoActivity::class.java, intent).setup().get()
        waitUntil("the product's name") { activity.findViewById<TextView>(ViewIds.tvProdName).text.toString() == "Physics Crash Course" }
        // The header shows today's tab first, so it starts at today's count of 1.
        waitUntil("today's units") { activity.findViewById<TextView>(ViewIds.tvUnitsSold).text.toString() == "1" }
        // The header takes a tab's count when the tab is chosen: the week's sales must have come first.
        waitUntil("the week's sales") {
            // Finds the weekly page among the attached ProductInfoFragments by its period
            // argument; the chain gives null, and the condition false, until that page, its view
            // and its adapter all exist.
            activity.supportFragmentManager.fragments.filterIsInstance<ProductInfoFragment>()
                .firstOrNull { it.requireArguments().getString("period") == "weekly" }
                ?.view?.findViewById<RecyclerView>(ViewIds.rvProductInfo)?.adapter?.itemCount == 2
        }
        // Selecting index 1 picks the weekly tab, whose count of 2 the header then takes.
        activity.findViewById<ViewPager2>(ViewIds.viewPagerProductInfo).currentItem = 1
        waitUntil("the week's units") { activity.findViewById<TextView>(ViewIds.tvUnitsSold).text.toString() == "2" }
    }

    @Test
    fun theTransactionListOpensATransactionsDetails() {
        val activity = Robolectric.buildActivity(TransactionsListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvTransactions)
        // The store holds three transactions, so the list must reach three rows before a row is
        // tapped.
        waitUntil("the store transactions") { list.adapter?.itemCount == 3 }
        // Row 2, the third and last, is the book sale whose details the sheet must show.
        list.row(2).performClick()
        // The sheet is attached through a fragment transaction, so the looper is drained before
        // the fragment list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<TransactionDetailsFragment>().single()
        assertEquals("Physics Formula Book", sheet.requireView().findViewById<TextView>(ViewIds.tvProductName).text.toString())
        assertEquals("Ravi Student", sheet.requireView().findViewById<TextView>(ViewIds.tvStudentName).text.toString())
    }
}
