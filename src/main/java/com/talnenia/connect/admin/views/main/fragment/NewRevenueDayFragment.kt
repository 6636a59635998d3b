/*
 * Shows one day of revenue figures for the organization whose id is stored in preferences. Once
 * the view exists, it asks the view model for metrics, product sales and top transactions. It then
 * observes the view model's LiveData streams to fill the totals, a coloured percent-change badge
 * and two lists, each showing at most four rows. Error streams show fixed messages, and loader
 * streams toggle the progress bars. Every observer is tied to viewLifecycleOwner, so updates stop
 * once the view is destroyed.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.revenue.RespRevenueMetrics
import com.talnenia.connect.admin.model.revenue.RespRevenueProducts
import com.talnenia.connect.admin.model.revenue.RespRevenueTop
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.activity.RevenueProductInfoActivity
import com.talnenia.connect.admin.views.main.activity.TransactionsListActivity
import com.talnenia.connect.admin.views.main.adapter.RevenueProductSalesAdapter
import com.talnenia.connect.admin.views.main.adapter.RevenueTransactionAdapter
import com.talnenia.connect.admin.views.main.viewmodel.RevenueViewModel
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import kotlinx.android.synthetic.main.fragment_day_revenue_new.*
import org.koin.android.ext.android.inject

class NewRevenueDayFragment : Fragment() {

    /**
     * Koin injects this lazily. The requests and all observers below go through this one view
     * model instance.
     */
    private val revenueViewModel: RevenueViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_day_revenue_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Opens the full transaction list. The recent-transactions section itself shows only four
        // entries.
        btnViewAll.setOnClickListener { startActivity(Intent(requireContext(), TransactionsListActivity::class.java)) }

        // The three requests below all use this organization id. Their results arrive later
        // through the observers registered after them.
        val orgId = Prefs.getString("my_organization", "")
        revenueViewModel.getFilterRevenueMetrics(orgId, "daily")
        revenueViewModel.getFilterRevenueProducts(orgId, "daily")
        revenueViewModel.getTopRevenueInfo(orgId)

        revenueViewModel.revenueMetricsResponse().observe(viewLifecycleOwner, object : Observer<RespRevenueMetrics> {
            override fun onChanged(respRevenueMetrics: RespRevenueMetrics) {
                // Only the text before the first '.' is kept, which drops the fractional part of
                // the formatted amount. For example, a formatted "1,234.50" is shown as "1,234". A
                // null total is shown as zero.
                tvTotalRevenue.text = TextUtils.getIndianCurrencyFormat(respRevenueMetrics.total ?: 0.0).split('.')[0]
                tvProductSold.text = respRevenueMetrics.products_sold.toString()
                tvNumCartItems.text = respRevenueMetrics.pending_count.toString()

                // A null change counts as zero, so it takes the positive branch and shows "+0%" in
                // the progress colour.
                val compareValue = respRevenueMetrics.percent_change ?: 0.0
                if (compareValue >= 0.0) {
                    tvRevenueCompare.setTextColor(ContextCompat.getColor(requireContext(), R.color.progress_color))
                    // toInt() truncates toward zero. For example, 12.7 becomes "+12%" and -3.9
                    // becomes "-3%". A value such as -0.4 still takes the negative branch but
                    // reads "0%".
                    tvRevenueCompare.text = "+${compareValue.toInt()}%"
                    TextUtils.leftDrawable(tvRevenueCompare, R.drawable.ic_statistics_positive, 24)
                }
                else {
                    tvRevenueCompare.setTextColor(ContextCompat.getColor(requireContext(), R.color.admin_red_color))
                    tvRevenueCompare.text = "${compareValue.toInt()}%"
                    TextUtils.leftDrawable(tvRevenueCompare, R.drawable.ic_statistics_negative, 24)
                }
            }
        })

        revenueViewModel.revenueProductsResponse().observe(viewLifecycleOwner, object : Observer<RespRevenueProducts> {
            override fun onChanged(respRevenueProducts: RespRevenueProducts) {
                val completeProductsList: List<RespRevenueProducts.Inventory> = respRevenueProducts.inventory ?: emptyList()
                // A null inventory is treated as an empty list, so the empty-state view is shown
                // instead of the list.
                setupProductsRV(completeProductsList)

                if (completeProductsList.isNotEmpty()) {
                    // This listener receives the complete list, not just the four rows shown in
                    // setupProductsRV. The button is visible only when there is at least one
                    // product.
                    btnViewAllSales.setOnClickListener(SalesListClickListener(completeProductsList, this@NewRevenueDayFragment))
                    ViewUtils.show(btnViewAllSales)
                }
                else {
                    ViewUtils.hide(btnViewAllSales)
                }
            }
        })

        revenueViewModel.revenueTopResponse().observe(viewLifecycleOwner, object : Observer<RespRevenueTop> {
            override fun onChanged(respRevenueTop: RespRevenueTop) {
                val txns: List<RespRevenueTop.Transaction> = respRevenueTop.transactions ?: emptyList()
                setupTransactionsRV(txns)
            }
        })

        revenueViewModel.getRevenueError().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(msg: String) {
                // The message from the stream is ignored, and a fixed text is shown instead. The
                // two error observers below work the same way.
                utils.showError("Cannot fetch metrics")
            }
        })

        revenueViewModel.getProductError().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(msg: String) {
                utils.showError("Cannot fetch products")
            }
        })

        revenueViewModel.getTransactionError().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(msg: String) {
                utils.showError("Cannot fetch transactions")
            }
        })

        revenueViewModel.getProductLoader().observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(isLoading: Boolean) {
                // GONE, not INVISIBLE, so a hidden progress bar takes no layout space.
                pbSales.visibility = if (isLoading) View.VISIBLE else View.GONE
            }
        })

        revenueViewModel.getTransactionLoader().observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(isLoading: Boolean) {
                pbTransactions.visibility = if (isLoading) View.VISIBLE else View.GONE
            }
        })
    }

    private fun setupProductsRV(completeList: List<RespRevenueProducts.Inventory>) {
        if (completeList.isEmpty()) {
            ViewUtils.show(llNoItemErrorSales)
            ViewUtils.hide(rvProductSales)
        }
        else {
            // take(4) keeps at most the first four items. A list of two stays at two.
            var topProducts = completeList.take(4)
            ViewUtils.hide(llNoItemErrorSales)
            ViewUtils.show(rvProductSales)
            rvProductSales.adapter = RevenueProductSalesAdapter(topProducts, requireContext(), object : EventListeners {
                override fun click(pos: Int) {
                    val intent = Intent(requireContext(), RevenueProductInfoActivity::class.java)
                    // pos indexes topProducts, the trimmed list the adapter was built from, so it
                    // matches the tapped row. A null _id passes a null product id.
                    intent.putExtra("productid", topProducts[pos]._id?.item_id)
                    startActivity(intent)
                }
            })
        }
    }

    private fun setupTransactionsRV(completeList: List<RespRevenueTop.Transaction>) {
        if (completeList.isEmpty()) {
            ViewUtils.show(llNoItemError)
            ViewUtils.hide(rvRecentTransactions)
        }
        else {
            // As with products, at most four transactions are shown. The click listener gets the
            // same trimmed list, so its positions line up with the adapter rows.
            var transactionList = completeList.take(4)
            ViewUtils.hide(llNoItemError)
            ViewUtils.show(rvRecentTransactions)
            rvRecentTransactions.adapter = RevenueTransactionAdapter(requireContext(), transactionList, TransactionItemClickListener(transactionList, this))
        }
    }

    /**
     * onDestroy runs after the view is gone, so the view model's disposables outlive the observers
     * but are released with the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        revenueViewModel.disposeElements()
    }

}
