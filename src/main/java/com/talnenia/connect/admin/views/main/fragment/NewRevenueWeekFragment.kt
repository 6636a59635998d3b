/*
 * Builds a weekly revenue dashboard for the organization id stored in preferences. It starts three
 * requests on the injected RevenueViewModel: weekly metrics, weekly product sales and top
 * transactions. It then renders each result in a LiveData observer bound to viewLifecycleOwner, so
 * updates stop when the view is destroyed. The two list setup methods cap their RecyclerViews at
 * four rows and swap in an empty-state layout when there is nothing to show. Row taps open either
 * the product detail screen or the full transactions list. Separate observers show a fixed error
 * message per request and toggle two progress bars.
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
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnViewAll
import com.connect.talnenia.R.id.btnViewAllSales
import com.connect.talnenia.R.id.llNoItemError
import com.connect.talnenia.R.id.llNoItemErrorSales
import com.connect.talnenia.R.id.pbSales
import com.connect.talnenia.R.id.pbTransactions
import com.connect.talnenia.R.id.rvProductSales
import com.connect.talnenia.R.id.rvRecentTransactions
import com.connect.talnenia.R.id.tvNumCartItems
import com.connect.talnenia.R.id.tvProductSold
import com.connect.talnenia.R.id.tvRevenueCompare
import com.connect.talnenia.R.id.tvTotalRevenue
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

/**
 * Every view lookup goes through requireView(), so each method here may only run while the
 * fragment's view exists, as it does inside the viewLifecycleOwner observers.
 */
class NewRevenueWeekFragment : Fragment() {

    /**
     * Koin resolves this lazily on first access; here it is used only to show the three request
     * error messages.
     */
    private val utils: Utils by inject()

    /**
     * Supplies the request methods plus the LiveData results, errors and loaders observed in
     * onViewCreated; disposeElements is called on it in onDestroy.
     */
    private val revenueViewModel: RevenueViewModel by inject()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The layout is not attached here (attachToRoot is false); the fragment framework adds the
        // returned view to the container.
        return inflater.inflate(R.layout.fragment_week_revenue_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(btnViewAll).setOnClickListener {
            startActivity(Intent(requireContext(), TransactionsListActivity::class.java))
        }

        // Falls back to an empty string when the key is absent, and that value is passed unchanged
        // to all three requests.
        val orgid = Prefs.getString("my_organization", "")

        // calling APIS
        revenueViewModel.getFilterRevenueMetrics(orgid, "weekly")
        revenueViewModel.getFilterRevenueProducts(orgid, "weekly")
        // Unlike the two calls above, this request takes no period argument, so the transactions
        // it returns are not filtered to the week by this call.
        revenueViewModel.getTopRevenueInfo(orgid)

        // APIS OBSERVERS

        // handling first observer

        revenueViewModel.revenueMetricsResponse().observe(viewLifecycleOwner, { metrics ->
            requireView().findViewById<TextView>(tvTotalRevenue).text =
                    TextUtils.getIndianCurrencyFormat(metrics.total ?: 0.0).split('.')[0]

            requireView().findViewById<TextView>(tvProductSold).text =
                    metrics.products_sold.toString()

            requireView().findViewById<TextView>(tvNumCartItems).text =
                    metrics.pending_count.toString()

            // update revenues progress
            val progress = metrics.percent_change ?: 0.0
            // Zero counts as a rise and shows "+0%" in the positive colour. toInt() truncates
            // toward zero, so 12.7 shows "+12%", -3.9 shows "-3%", and -0.4 shows "0%" with the
            // negative colour and icon.
            if (progress >= 0) {
                requireView().findViewById<TextView>(tvRevenueCompare)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.progress_color))
                requireView().findViewById<TextView>(tvRevenueCompare).text = "+${progress.toInt()}%"
                TextUtils.leftDrawable(
                    requireView().findViewById<TextView>(tvRevenueCompare),
                    R.drawable.ic_statistics_positive,
                    24
                )
            } else {
                requireView().findViewById<TextView>(tvRevenueCompare)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.admin_red_color))
                // No sign is prepended here because a negative Int already prints its own minus
                // sign.
                requireView().findViewById<TextView>(tvRevenueCompare).text = "${progress.toInt()}%"
                TextUtils.leftDrawable(
                    requireView().findViewById<TextView>(tvRevenueCompare),
                    R.drawable.ic_statistics_negative,
                    24
                )
            }


        })

        // handling second observer

        revenueViewModel.revenueProductsResponse().observe(viewLifecycleOwner) {
            // A null inventory is treated like an empty one, so the empty-state layout shows and
            // the view-all button is hidden.
            val inventory = it.inventory.orEmpty()
            // Always renders the first-four preview first; a new emission resets any expanded list
            // back to four rows.
            setupProductsRV(completeList = inventory)
            if (inventory.isNotEmpty()) {
                // Each emission replaces the previous click listener, so the button always expands
                // the latest inventory. Pressing it swaps in an adapter over the whole list.
                requireView().findViewById<MaterialButton>(btnViewAllSales).setOnClickListener {
                    // list every sold product instead of the first four
                    requireView().findViewById<RecyclerView>(rvProductSales).adapter =
                        RevenueProductSalesAdapter(
                            list = inventory,
                            context = requireContext(),
                            mListener = object : EventListeners {
                                override fun click(position: Int) {
                                    val intent = Intent(requireContext(), RevenueProductInfoActivity::class.java)
                                    // The position indexes the same full inventory the adapter was
                                    // built from, so it stays in range. A null _id puts a null
                                    // "productid" extra.
                                    intent.putExtra("productid", inventory[position]._id ?.item_id)
                                    startActivity(intent)
                                }
                            }
                        )
                }
                // The button is shown only when the list is non-empty, so it never expands an
                // empty list.
                ViewUtils.show(requireView().findViewById<MaterialButton>(btnViewAllSales))
            } else {
                ViewUtils.hide(requireView().findViewById<MaterialButton>(btnViewAllSales))
            }
        }

        // handling third observer

        revenueViewModel.revenueTopResponse().observe(viewLifecycleOwner) {
            // A null transaction list is treated as empty and shows the empty-state layout.
            setupTransactionsRV(completeList = it.transactions.orEmpty())
        }

        // handling the errors

        revenueViewModel.getRevenueError().observe(viewLifecycleOwner) {
            // The error payload is ignored; every emission shows the same fixed message.
            utils.showError("Cannot fetch metrics")
        }

        revenueViewModel.getProductError().observe(viewLifecycleOwner) {
            utils.showError("Cannot fetch products")
        }

        revenueViewModel.getTransactionError().observe(viewLifecycleOwner) {
            utils.showError("Cannot fetch transactions")
        }

        // handling the loaders

        revenueViewModel.getProductLoader().observe(viewLifecycleOwner) {
            // The sales progress bar follows the product loader's Boolean directly: true shows it
            // and false hides it.
            requireView().findViewById<ProgressBar>(pbSales).isVisible = it
        }

        revenueViewModel.getTransactionLoader().observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(pbTransactions).isVisible = it
        }

    }

    /**
     * For an empty list, only the visibility toggles run and no adapter is set, so any previously
     * set adapter stays attached to the now hidden RecyclerView.
     */
    private fun setupProductsRV(completeList: List<RespRevenueProducts.Inventory>) {
        if (completeList.isEmpty()) {
            ViewUtils.show(requireView().findViewById<LinearLayout>(llNoItemErrorSales))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(rvProductSales))
        } else {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(llNoItemErrorSales))
            ViewUtils.show(requireView().findViewById<RecyclerView>(rvProductSales))
            // take(4) returns at most four items, for example 10 items give the first 4 and 2
            // items give both. The click handler indexes this truncated list, which matches what
            // the adapter displays.
            val list = completeList.take(4)
            requireView().findViewById<RecyclerView>(rvProductSales).adapter =
                RevenueProductSalesAdapter(
                    list = list,
                    context = requireContext(),
                    mListener = object : EventListeners {
                        override fun click(position: Int) {
                            val intent = Intent(requireContext(), RevenueProductInfoActivity::class.java)
                            intent.putExtra("productid", list[position]._id ?.item_id)
                            startActivity(intent)
                        }
                    }
                )
        }
    }

    /**
     * Mirrors setupProductsRV for transactions, with the same four-row cap and the same
     * empty-state swap.
     */
    private fun setupTransactionsRV(completeList: List<RespRevenueTop.Transaction>) {
        if (completeList.isEmpty()) {
            ViewUtils.show(requireView().findViewById<LinearLayout>(llNoItemError))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(rvRecentTransactions))
        } else {
            val list = completeList.take(4)
            ViewUtils.hide(requireView().findViewById<LinearLayout>(llNoItemError))
            ViewUtils.show(requireView().findViewById<RecyclerView>(rvRecentTransactions))
            requireView().findViewById<RecyclerView>(rvRecentTransactions).adapter =
                RevenueTransactionAdapter(
                    mContext = requireContext(),
                    list = list,
                    mListener = object : EventListeners {
                        // The tapped position is unused; every row opens the same full
                        // transactions list as btnViewAll.
                        override fun click(position: Int) {
                            startActivity(Intent(requireContext(), TransactionsListActivity::class.java))
                        }
                    }
                )
        }
    }

    /**
     * Runs when the fragment itself is destroyed, not just its view. The view-bound observers are
     * already removed by then, and cleanup is left to the view model's disposeElements.
     */
    override fun onDestroy() {
        super.onDestroy()
        revenueViewModel.disposeElements()
    }

}
