/*
 * Shows a revenue dashboard for a user-chosen date range, fetching metrics, product sales and
 * recent transactions through the injected view model and rendering each as its LiveData emits.
 * The range starts as today and changes through a Material date-range picker; confirming a range
 * refreshes metrics and products, but not transactions. Observers are tied to the view lifecycle,
 * so they stop with the view. The two lists show at most four rows, and full lists are handed to
 * the click listeners. View-model resources are released when the fragment is destroyed.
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
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnViewAll
import com.connect.talnenia.R.id.btnViewAllSales
import com.connect.talnenia.R.id.etDateRange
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
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.revenue.RespRevenueProducts
import com.talnenia.connect.admin.model.revenue.RespRevenueTop
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.activity.RevenueProductInfoActivity
import com.talnenia.connect.admin.views.main.activity.TransactionsListActivity
import com.talnenia.connect.admin.views.main.adapter.RevenueProductSalesAdapter
import com.talnenia.connect.admin.views.main.adapter.RevenueTransactionAdapter
import com.talnenia.connect.admin.views.main.viewmodel.RevenueViewModel
import com.talnenia.connect.utils.MyOnlyPastDatesValidator
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.getDate_dd_MM_YYYY
import org.koin.android.ext.android.inject
import java.util.Calendar

/**
 * Holds the selected range as formatted strings and looks up every view through requireView(), so
 * all UI work must happen while the view exists.
 */
class NewRevenueCustomFragment: Fragment() {
    private val revenueViewModel: RevenueViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Reset to today in onViewCreated and overwritten each time a picker range is confirmed.
     */
    private var startDate = ""
    private var endDate = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_custom_revenue_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read once per view creation and reused by the picker callback, so all requests made from
        // this view use the same organization.
        val orgId = Prefs.getString("my_organization","")
        startDate = getDate_dd_MM_YYYY(System.currentTimeMillis())
        endDate = getDate_dd_MM_YYYY(System.currentTimeMillis())

        requireView().findViewById<TextInputEditText>(etDateRange).setText("$startDate - $endDate")

        revenueViewModel.getCustomRevenueMetrics(orgId,startDate, endDate)

        revenueViewModel.getCustomRevenueProducts(orgId,startDate, endDate)

        // Top revenue info takes no dates, so it is requested only here and does not follow range
        // changes.
        revenueViewModel.getTopRevenueInfo(orgId)

        // Latest selectable date: now plus 5.5 hours
        val endEpoch = (Calendar.getInstance().timeInMillis + (3600 * 5500))
        // The upper bound and the validator use the same endEpoch, so the calendar's end and the
        // selectable days agree.
        val constraints = CalendarConstraints.Builder().setEnd(endEpoch).setValidator(
            MyOnlyPastDatesValidator(endEpoch)
        ).build()

        // The builder outlives each click, so the picker reopens with whatever selection was last
        // stored on it.
        val builder = MaterialDatePicker.Builder.dateRangePicker()
        builder.setSelection(Pair(System.currentTimeMillis(),System.currentTimeMillis())).setCalendarConstraints(constraints)

        // Only the LiveData handles are taken here; the observers attached below render the
        // results of the requests already started.
        val revenueMetricsData = revenueViewModel.revenueMetricsResponse()
        val revenueProductsData = revenueViewModel.revenueProductsResponse()
        val revenueTransactionsData = revenueViewModel.revenueTopResponse()

        requireView().findViewById<MaterialButton>(btnViewAll).setOnClickListener {
            startActivity(Intent(requireContext(), TransactionsListActivity::class.java))
        }

        requireView().findViewById<TextInputEditText>(etDateRange).setOnClickListener {
            // Each click builds a new picker and attaches a new positive listener, so listeners
            // never pile up on one dialog.
            val datePicker = builder.build()
            datePicker.show(this.requireActivity().supportFragmentManager,"Date Picker")

            datePicker.addOnPositiveButtonClickListener {
                // A missing end of the pair falls back to 0 rather than failing.
                val start = it.first ?: 0L
                val end = it.second ?: 0L

                // Stores the confirmed range so the next picker built from this builder
                // pre-selects it.
                builder.setSelection(Pair(start,end))

                startDate = getDate_dd_MM_YYYY(start)
                endDate = getDate_dd_MM_YYYY(end)

                requireView().findViewById<TextInputEditText>(etDateRange).setText("$startDate - $endDate")

                // Only metrics and products are re-requested for the new range.
                revenueViewModel.getCustomRevenueMetrics(orgId,startDate, endDate)

                revenueViewModel.getCustomRevenueProducts(orgId,startDate, endDate)
            }

        }

        revenueMetricsData.observe(viewLifecycleOwner, Observer {

            // Keeps only the text before the first dot of the formatted amount, so a formatted
            // "12,345.67" is shown as "12,345"; a null total is formatted as 0.
            requireView().findViewById<TextView>(tvTotalRevenue).text = TextUtils.getIndianCurrencyFormat(it.total ?: 0.0).split('.')[0]

            requireView().findViewById<TextView>(tvProductSold).text = "${it.products_sold}"

            requireView().findViewById<TextView>(tvNumCartItems).text = "${it.pending_count}"

            // A null change counts as 0 and takes the positive branch, so it shows "+0%".
            if ((it.percent_change ?: 0.0) >= 0.0){

                requireView().findViewById<TextView>(tvRevenueCompare)
                    .setTextColor(ContextCompat.getColor(requireContext(),R.color.progress_color))

                // toInt truncates, so 12.9 shows "+12%".
                requireView().findViewById<TextView>(tvRevenueCompare).text = "+${((it.percent_change ?: 0.0).toInt())}%"

                TextUtils.leftDrawable(requireView().findViewById<TextView>(tvRevenueCompare), R.drawable.ic_statistics_positive,24)
            } else {
                requireView().findViewById<TextView>(tvRevenueCompare)
                    .setTextColor(ContextCompat.getColor(requireContext(),R.color.admin_red_color))

                // No sign is added because the negative number carries its own minus; -3.7
                // truncates toward zero and shows "-3%".
                requireView().findViewById<TextView>(tvRevenueCompare).text = "${((it.percent_change ?: 0.0).toInt())}%"

                TextUtils.leftDrawable(requireView().findViewById<TextView>(tvRevenueCompare), R.drawable.ic_statistics_negative,24)
            }
        })

        // A null inventory is treated as empty, which shows the empty-state layout and hides the
        // view-all button.
        revenueProductsData.observe(viewLifecycleOwner, Observer {
            val completeList = it.inventory ?: emptyList()
            setupProductsRV(completeList)

            if (completeList.isNotEmpty()){
                // The button's listener gets the complete list, while the recycler shows only the
                // first four.
                requireView().findViewById<MaterialButton>(btnViewAllSales).setOnClickListener(InventoryClickListener(completeList,this))
                ViewUtils.show(requireView().findViewById<MaterialButton>(btnViewAllSales))
            } else {
                ViewUtils.hide(requireView().findViewById<MaterialButton>(btnViewAllSales))
            }

        })

        revenueTransactionsData.observe(viewLifecycleOwner, Observer {
            val completeList = it.transactions ?: emptyList()
            setupTransactionsRV(completeList)
        })

        // Each error observer shows a fixed message and ignores the emitted value.
        revenueViewModel.revenueError.observe(viewLifecycleOwner, Observer {
            utils.showError("Cannot fetch metrics")
        })

        revenueViewModel.productError.observe(viewLifecycleOwner, Observer {
            utils.showError("Cannot fetch products")
        })

        revenueViewModel.transactionError.observe(viewLifecycleOwner, Observer {
            utils.showError("Cannot fetch transactions")
        })

        // Emits true while product data loads and false when it ends; GONE also frees the bar's
        // space.
        revenueViewModel.productLoader.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(pbSales).visibility = if (it) View.VISIBLE else View.GONE
        })

        revenueViewModel.transactionLoader.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(pbTransactions).visibility = if (it) View.VISIBLE else View.GONE
        })
    }

    /**
     * Shows the empty-state layout for an empty list; otherwise shows up to four products whose
     * taps open the product info screen.
     */
    private fun setupProductsRV(completeList: List<RespRevenueProducts.Inventory>) {
        if (completeList.isEmpty()){
            ViewUtils.show(requireView().findViewById<LinearLayout>(llNoItemErrorSales))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(rvProductSales))
        } else {
            val list = completeList.take(4)
            ViewUtils.hide(requireView().findViewById<LinearLayout>(llNoItemErrorSales))
            ViewUtils.show(requireView().findViewById<RecyclerView>(rvProductSales))
            requireView().findViewById<RecyclerView>(rvProductSales).adapter = RevenueProductSalesAdapter(list,requireContext(),object : EventListeners{
                override fun click(pos: Int) {

                    val intent = Intent(requireContext(), RevenueProductInfoActivity::class.java)
                    // pos indexes the truncated list the adapter was built with, so positions
                    // match; the extra is null when the item has no _id.
                    intent.putExtra("productid", list[pos]._id?.item_id)
                    startActivity(intent)
                }
            })
        }
    }


    /**
     * Same pattern as the products list: an empty state for no data, else the first four
     * transactions. The click listener gets the truncated list, so positions line up with the
     * adapter.
     */
    private fun setupTransactionsRV(completeList: List<RespRevenueTop.Transaction>) {
        if (completeList.isEmpty()){
            ViewUtils.show(requireView().findViewById<LinearLayout>(llNoItemError))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(rvRecentTransactions))
        } else {
            val list = completeList.take(4)
            ViewUtils.hide(requireView().findViewById<LinearLayout>(llNoItemError))
            ViewUtils.show(requireView().findViewById<RecyclerView>(rvRecentTransactions))
            requireView().findViewById<RecyclerView>(rvRecentTransactions).adapter = RevenueTransactionAdapter(requireContext(),list,TransactionClickListener(list,this))
        }
    }

    /**
     * Disposal is tied to fragment destruction rather than view destruction, so the view model
     * keeps its resources across view recreation until the fragment itself ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        revenueViewModel.disposeElements()
    }

}
