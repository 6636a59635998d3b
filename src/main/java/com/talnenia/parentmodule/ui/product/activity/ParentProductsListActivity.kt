/*
 * Shows the recommended courses from ParentDashboardViewModel, asking for at most 20. onCreate
 * sets up the toolbar and observes the product list and the fetch error. Only then does it start
 * the fetch. Each delivered list rebuilds the adapter, whose taps go to a ProductsEventListeners
 * built from that same list and this activity. No loading flag is observed on this screen.
 */
package com.talnenia.parentmodule.ui.product.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.dashboard.activity.ProductsEventListeners
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import com.talnenia.parentmodule.ui.product.adapter.ParentProductAdapter
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/** The institute's published courses recommended to parents (first page of 20). */
class ParentProductsListActivity : ParentModuleBaseActivity() {

    private val dashboardViewModel: ParentDashboardViewModel by viewModel()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_products_list)

        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text = getString(R.string.recommended_courses)

        dashboardViewModel.recommendedProductsList.observe(this) { list ->
            findViewById<LinearLayout>(R.id.llNoItemError).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            // The listener gets the same list as the adapter, so the position the adapter reports
            // indexes the right course.
            findViewById<RecyclerView>(R.id.rvRecommendedProducts).adapter = ParentProductAdapter(list, ProductsEventListeners(list, this))
        }
        // Failures only show a message; a list shown earlier stays on screen.
        dashboardViewModel.fetchProductsError.observe(this) { utils.showError(it) }

        // A limit of 20 means this screen shows a single page and never loads more.
        dashboardViewModel.fetchRecommendedProducts(limit = 20)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also runs on recreation, dropping an unfinished fetch before onCreate starts a new
        // one.
        dashboardViewModel.disposeElements()
    }
}
