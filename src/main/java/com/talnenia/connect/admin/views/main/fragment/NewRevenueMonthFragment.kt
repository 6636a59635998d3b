/*
 * Shows a monthly revenue dashboard. When the view is created, it reads the organization id from
 * preferences and asks the injected RevenueViewModel for monthly metrics, monthly product sales
 * and top transactions. It then observes the matching LiveData streams to fill the summary text
 * views, two short RecyclerView previews, error messages and two progress bars. Observers are
 * bound to viewLifecycleOwner, so they stop with the view, while the view model's disposeElements
 * is called only when the fragment itself is destroyed.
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

class NewRevenueMonthFragment : Fragment() {
    /**
     * Resolved lazily by Koin the first time it is used, which is in onViewCreated.
     */
    private val revenueViewModel : RevenueViewModel by inject()

    private val utils : Utils by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_month_revenue_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).setOnClickListener {
            startActivity(Intent(requireContext(),TransactionsListActivity::class.java))
        }

        // If the preference was never saved, the default is passed unchanged to all three requests
        // below.
        val organizationId = Prefs.getString("my_organization","")

        // Requests are started before the observers are attached; LiveData hands its latest value
        // to each new active observer. The requests run again every time the view is recreated.
        revenueViewModel.getFilterRevenueMetrics(organizationId,"monthly")
        revenueViewModel.getFilterRevenueProducts(organizationId,"monthly")
        revenueViewModel.getTopRevenueInfo(organizationId)

        revenueViewModel.revenueMetricsResponse().observe(viewLifecycleOwner) {
            // A null total becomes 0.0, and everything from the first '.' on is dropped, so a
            // formatted "1,234.50" would show as "1,234".
            requireView().findViewById<TextView>(ViewIds.tvTotalRevenue).text =
                TextUtils.getIndianCurrencyFormat(it.total ?: 0.0).split('.')[0]

            requireView().findViewById<TextView>(ViewIds.tvProductSold).text = it.products_sold.toString()

            requireView().findViewById<TextView>(ViewIds.tvNumCartItems).text = it.pending_count.toString()

            // A null percent_change counts as 0, and zero takes the positive branch, so it shows
            // "+0%" in the positive colour.
            val percentage = it.percent_change ?: 0.0

            if(percentage >= 0) {
                requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).setTextColor(ContextCompat.getColor(requireContext(),R.color.progress_color))
                // toInt truncates toward zero, so 12.7 shows as "+12%".
                requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).text = "+".plus(percentage.toInt()).plus("%")
                TextUtils.leftDrawable(requireView().findViewById<TextView>(ViewIds.tvRevenueCompare),R.drawable.ic_statistics_positive,24)
            } else {
                requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).setTextColor(ContextCompat.getColor(requireContext(),R.color.admin_red_color))
                // No sign is added because a negative Int already prints its minus; -3.9 shows as
                // "-3%". A value such as -0.4 truncates to 0 and shows "0%" in red.
                requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).text = "".plus(percentage.toInt()).plus("%")
                TextUtils.leftDrawable(requireView().findViewById<TextView>(ViewIds.tvRevenueCompare),R.drawable.ic_statistics_negative,24)
            }

        }

        revenueViewModel.revenueProductsResponse().observe(viewLifecycleOwner) {
            // A null inventory is treated as empty, which shows the empty state and hides the
            // view-all button. The button's listener gets the full list, not the four-item
            // preview.
            val completeList = it.inventory ?: listOf<RespRevenueProducts.Inventory>()
            setupProductsRV(completeList)
            if(completeList.isNotEmpty()) {
                requireView().findViewById<MaterialButton>(ViewIds.btnViewAllSales).setOnClickListener(ViewAllSalesClickListener(completeList,this@NewRevenueMonthFragment))
                ViewUtils.show(requireView().findViewById<MaterialButton>(ViewIds.btnViewAllSales))
            } else {
                ViewUtils.hide(requireView().findViewById<MaterialButton>(ViewIds.btnViewAllSales))
            }
        }

        revenueViewModel.revenueTopResponse().observe(viewLifecycleOwner) {
            // A null transaction list is treated as empty, so the empty-state layout is shown.
            val completeList = it.transactions ?: listOf<RespRevenueTop.Transaction>()
            setupTransactionsRV(completeList)

        }

        // Each error observer shows a fixed message whatever value is emitted.
        revenueViewModel.getRevenueError().observe(viewLifecycleOwner) {
            utils.showError("Cannot fetch metrics")
        }

        revenueViewModel.getProductError().observe(viewLifecycleOwner) {
            utils.showError("Cannot fetch products")
        }

        revenueViewModel.getTransactionError().observe(viewLifecycleOwner) {
            utils.showError("Cannot fetch transactions")
        }

        // Only products and transactions have a progress bar; the metrics request shows no loader
        // here.
        revenueViewModel.getProductLoader().observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(ViewIds.pbSales).visibility = if(it) View.VISIBLE else View.GONE
        }

        revenueViewModel.getTransactionLoader().observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(ViewIds.pbTransactions).visibility = if(it) View.VISIBLE else View.GONE
        }

    }

    private fun setupProductsRV(completeList: List<RespRevenueProducts.Inventory>) {
        if(completeList.isEmpty()) {
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llNoItemErrorSales))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(ViewIds.rvProductSales))
        } else {
            // At most four items are shown. The adapter and the click handler share this trimmed
            // list, so pos indexes the same items the user sees.
            val list = completeList.take(4)

            ViewUtils.hide( requireView().findViewById<LinearLayout>(ViewIds.llNoItemErrorSales) )
            ViewUtils.show( requireView().findViewById<RecyclerView>(ViewIds.rvProductSales) )
            requireView().findViewById<RecyclerView>(ViewIds.rvProductSales).adapter =
                RevenueProductSalesAdapter(list,requireContext(),object: EventListeners {
                    override fun click(pos: Int) {
                        val intent = Intent(requireContext(),RevenueProductInfoActivity::class.java)
                        // If _id or item_id is null, a null value is put as the extra.
                        intent.putExtra("productid",list[pos]._id?.item_id)
                        startActivity(intent)
                    }
                })
        }
    }

    private fun setupTransactionsRV(completeList: List<RespRevenueTop.Transaction>) {
        if(completeList.isEmpty()) {
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llNoItemError))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions))
        } else {
            // The click listener receives the same four-item list as the adapter, not the complete
            // one.
            val activeList = completeList.take(4)

            ViewUtils.hide( requireView().findViewById<LinearLayout>(ViewIds.llNoItemError) )
            ViewUtils.show( requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions) )
            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).adapter =
                RevenueTransactionAdapter(requireContext(),activeList,TransactionListClickListener(activeList,this@NewRevenueMonthFragment))
        }
    }

    /**
     * Disposal happens here rather than in onDestroyView, so the view model's work survives view
     * recreation while the fragment lives.
     */
    override fun onDestroy() {
        super.onDestroy()
        revenueViewModel.disposeElements()
    }
}
