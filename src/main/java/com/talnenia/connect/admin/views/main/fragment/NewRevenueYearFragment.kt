/*
 * Shows a yearly revenue dashboard for the organization id read from preferences. On view creation
 * it asks the injected view model for yearly metrics, yearly product revenue and top revenue info,
 * then observes the view model's response, error and loader streams against the view lifecycle.
 * Metrics fill the summary texts and a coloured up or down comparison. The product and transaction
 * lists each go through a setup method that shows at most four rows in a RecyclerView, or an
 * empty-state layout instead. The view model is disposed in onDestroy.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.pixplicity.easyprefs.library.Prefs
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
import org.koin.android.ext.android.inject

class NewRevenueYearFragment : Fragment() {

    /**
     * Both dependencies are resolved lazily through Koin on first access.
     */
    private val revenueViewModel: RevenueViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_year_revenue_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view-all button opens the transaction list screen without passing any extras.
        requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).setOnClickListener{
            val intent = Intent(requireContext(), TransactionsListActivity::class.java)
            startActivity(intent)
        }

        /*Getting org id from prefs*/
        val orgId = Prefs.getString("my_organization", "")
        // The same org id and the "yearly" period go to both filtered requests, while the top-info
        // request takes only the org id.
        revenueViewModel.getFilterRevenueMetrics(orgId,"yearly")
        revenueViewModel.getFilterRevenueProducts(orgId,"yearly")
        revenueViewModel.getTopRevenueInfo(orgId)

        // Observing with viewLifecycleOwner ties every observer to the view, so callbacks stop
        // once the view is destroyed and requireView() is not reached afterwards.
        revenueViewModel.revenueMetricsResponse().observe(viewLifecycleOwner, {
            val totalRevenue = it.total
            // A null total becomes 0.0, and only the text before the first dot is kept, so any
            // decimal part the formatter emits is dropped.
            requireView().findViewById<TextView>(ViewIds.tvTotalRevenue).text =
                TextUtils.getIndianCurrencyFormat(totalRevenue ?: 0.0).split('.')[0]
            requireView().findViewById<TextView>(ViewIds.tvProductSold).text = it.products_sold.toString()
            requireView().findViewById<TextView>(ViewIds.tvNumCartItems).text = it.pending_count.toString()

            // A null change counts as 0.0, which takes the non-negative branch and shows "+0%" in
            // the progress colour. toInt truncates toward zero, so 12.7 shows "+12%", -3.9 shows
            // "-3%", and -0.4 shows "0%" in red because the raw value is still negative.
            val revenueCompare = it.percent_change ?: 0.0
            if(revenueCompare >= 0.0) {
                requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.progress_color)
                )
                requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).text = "+${revenueCompare.toInt()}%"
                TextUtils.leftDrawable(requireView().findViewById(ViewIds.tvRevenueCompare), R.drawable.ic_statistics_positive, 24)
            } else {
                requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.admin_red_color)
                )
                requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).text = "${revenueCompare.toInt()}%"
                TextUtils.leftDrawable(requireView().findViewById(ViewIds.tvRevenueCompare), R.drawable.ic_statistics_negative, 24)
            }
        })

        /*Recent Selling Products*/
        revenueViewModel.revenueProductsResponse().observe(viewLifecycleOwner, {
            // A null inventory becomes an empty list, which makes setupProductsRV show the empty
            // state and hides the view-all-sales button.
            val productList: List<RespRevenueProducts.Inventory> = it.inventory ?: emptyList()
            setupProductsRV(productList)
            if(productList.isNotEmpty())
                with(requireView().findViewById<MaterialButton>(ViewIds.btnViewAllSales)) {
                    // The listener receives the full product list, not the four-row slice that
                    // setupProductsRV displays.
                    this.setOnClickListener(ViewAllSalesClickListener(productList, this@NewRevenueYearFragment))
                    ViewUtils.show(this)
                }else{
                with(requireView().findViewById<MaterialButton>(ViewIds.btnViewAllSales))
                {
                    ViewUtils.hide(this)
                }
            }
        })

        /*Setup Transactions Recycler View*/
        revenueViewModel.revenueTopResponse().observe(viewLifecycleOwner, {
            val transactionList: List<RespRevenueTop.Transaction> = it.transactions ?: emptyList()
            setupTransactionsRV(transactionList)
        })

        // Each error observer shows a fixed message and ignores the emitted value.
        revenueViewModel.getRevenueError().observe(viewLifecycleOwner, {
            utils.showError("Cannot fetch metrics")
        })
        revenueViewModel.getProductError().observe(viewLifecycleOwner, {
            utils.showError("Cannot fetch products")
        })
        revenueViewModel.getTransactionError().observe(viewLifecycleOwner, {
            utils.showError("Cannot fetch transactions")
        })

        revenueViewModel.getProductLoader().observe(viewLifecycleOwner, {
            // The loader boolean toggles the progress bar, and GONE also removes it from the
            // layout rather than just hiding it.
            requireView().findViewById<ProgressBar>(ViewIds.pbSales).visibility = if (it) View.VISIBLE else View.GONE
        })

        revenueViewModel.getTransactionLoader().observe(viewLifecycleOwner, {
            requireView().findViewById<ProgressBar>(ViewIds.pbTransactions).visibility = if (it) View.VISIBLE else View.GONE
        })

    }

    private fun setupProductsRV(completeList: List<RespRevenueProducts.Inventory>) {
        if(completeList.isEmpty()) {
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llNoItemErrorSales))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(ViewIds.rvProductSales))
        }
        else {
            // Only the first four products are shown. The click handler indexes this slice, so pos
            // must come from the adapter built on the same topProducts list.
            val topProducts = completeList.take(4)
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llNoItemErrorSales))
            ViewUtils.show(requireView().findViewById<RecyclerView>(ViewIds.rvProductSales))

            requireView().findViewById<RecyclerView>(ViewIds.rvProductSales).adapter =
                RevenueProductSalesAdapter(topProducts, requireContext(), object : EventListeners {
                    override fun click(pos: Int) {
                        val intent = Intent(requireContext(), RevenueProductInfoActivity::class.java)
                        // The safe call on _id lets a product without an id launch the info screen
                        // with a null "productid" extra.
                        intent.putExtra("productid", topProducts[pos]._id?.item_id)
                        startActivity(intent)
                    }
                })
        }
    }

    private fun setupTransactionsRV(completeList: List<RespRevenueTop.Transaction>) {
        if(completeList.isEmpty()) {
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llNoItemError))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions))
        }
        else {
            // As with products, at most four transactions are shown, and the click listener
            // receives the same sliced list so positions line up.
            val transactionList = completeList.take(4)
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llNoItemError))
            ViewUtils.show(requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions))
            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).adapter =
                RevenueTransactionAdapter(requireContext(), transactionList,
                    TransactionClickListener(transactionList, this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposal runs when the fragment itself is destroyed, after onDestroyView has already
        // detached the view-bound observers.
        revenueViewModel.disposeElements()
    }

}
