/*
 * Shows one year of revenue or fee figures: the "type" argument picks which view-model requests
 * start, and view-model streams then fill the totals, the week-on-week badges, a recent
 * transactions list and a twelve-month bar chart. The requests start before the observers are
 * attached, and each observer fills its views whenever its stream emits. The chart is drawn empty
 * at once and redrawn by setupBarChart whenever chart data arrives. The start and end fields are
 * shared: callFetchProductHistoryAPI sets them, and the "View all" button passes them on to
 * TransactionsListActivity.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.talnenia.connect.admin.model.main.RespDateWiseRevenue
import com.talnenia.connect.admin.model.main.RespFetchStudentTransactionHistory
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.activity.TransactionsListActivity
import com.talnenia.connect.admin.views.main.adapter.RecentTransactionAdpater
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.getUTCdate
import org.koin.android.ext.android.inject
import java.util.Calendar

/**
 * The type value picks which set of requests runs: "fees" or "revenue". Any other value starts no
 * request, but the empty chart is still drawn and all observers are still attached.
 */
class RevenueYearFragment() : Fragment() {
    /**
     * Read from the arguments on every access, so it survives recreation through the no-argument
     * constructor; it throws if the fragment was created without arguments or without a "type"
     * key.
     */
    val type: String get() = requireArguments().getString("type")!!
    /**
     * Stores the type in the arguments bundle rather than in a field, because the system rebuilds
     * fragments with the empty constructor and restores only the bundle.
     */
    constructor(type: String) : this() { arguments = bundleOf("type" to type) }

    private val mainViewModel: MainViewModel by inject()
    private val utils: Utils by inject()
    /**
     * The range bounds as strings; only callFetchProductHistoryAPI assigns them, so on the "fees"
     * path they are still empty strings when the "View all" button sends them.
     */
    private var start: String = ""
    private var end: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_year_revenue, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // call apis
        if(type == "fees"){
            callFetchMonthlyFeesApi()
            view.findViewById<TextView>(ViewIds.tvHeadingTotalRevenueYear).text = "Total Revenue"
            view.findViewById<TextView>(ViewIds.tvHeadingProductSoldYear).text = "Pending Fees"
            view.findViewById<MaterialCardView>(ViewIds.materialCardView2Year).visibility = View.GONE
        }else if(type == "revenue"){
            callFetchProductHistoryAPI()
        }

        // Draws an empty chart, every month at 0, right away. The dateWiseRevenueResponse observer
        // replaces it once data arrives.
        setupBarChart(listOf())

        // The reply comes back through the sendPushNotificationResponse observer below, which
        // shows the confirmation message.
        view.findViewById<TextView>(ViewIds.tvNotifyStudents).setOnClickListener {
            callNotifyStudentsAPI()
        }

        // fetch response totals
        mainViewModel.fetchProductPurchaseTotalsResponse().observe(viewLifecycleOwner, {
            // A null response counts as 0; splitting on "." keeps only the text before the first
            // dot, so a formatted value such as 1,250.75 would show as 1,250.
            view.findViewById<TextView>(ViewIds.tvTotalRevenue).text =
                TextUtils.getIndianCurrencyFormat(it?.totalAmount ?: 0).split(".")[0]
            view.findViewById<TextView>(ViewIds.tvProductSold).text =
                "${it?.totalProductCount}"
            view.findViewById<TextView>(ViewIds.tvNumCartItems).text =
                "${it?.totalItemsInStudentCart}"
        })

        //student history
        mainViewModel.fetchStudentTransactionHistoryResponse().observe(viewLifecycleOwner, {
            // A null emission changes nothing, so the list, the empty-state layout and the button
            // keep their previous state.
            if (it != null) {
                val studentHistory = it.studentHistory ?: emptyList()
                // A null or empty history shows the empty-state layout and hides "View all", so
                // the button never opens an empty list.
                if (studentHistory.isEmpty()) {
                    view.findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.VISIBLE
                    view.findViewById<MaterialButton>(ViewIds.btnViewAll).visibility = View.GONE
                } else {
                    view.findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.GONE
                    view.findViewById<MaterialButton>(ViewIds.btnViewAll).visibility = View.VISIBLE
                    // Each emission builds a new layout manager and adapter, replacing any earlier
                    // list.
                    setupRV(studentHistory)
                    // The listener is set again on each emission and replaces the old one; start
                    // and end are read when the button is tapped, not when the listener is set.
                    view.findViewById<MaterialButton>(ViewIds.btnViewAll).setOnClickListener {
                        startActivity(
                            Intent(
                                context,
                                TransactionsListActivity::class.java
                            ).apply {
                                putExtra("start", start)
                                putExtra("end", end)
                            })
                    }
                }
            }
        })

        //chart data
        mainViewModel.dateWiseRevenueResponse().observe(viewLifecycleOwner, { dataList ->
            if (dataList != null) {
                // A null yearlyCount is treated like an empty list.
                val list = dataList.yearlyCount ?: emptyList()
                if (list.isEmpty()) {
                    view.findViewById<TextView>(ViewIds.textView7).visibility = View.GONE
                    view.findViewById<LinearLayout>(ViewIds.llChart).visibility = View.GONE
                    view.findViewById<MaterialButton>(ViewIds.btnDownloadStatement).visibility =
                        View.GONE
                    // The chart section is hidden here, yet the placeholder year from
                    // getYearDummyData is still drawn into it.
                    setupBarChart(getYearDummyData())
                } else {
                    view.findViewById<TextView>(ViewIds.textView7).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(ViewIds.llChart).visibility = View.VISIBLE
                    view.findViewById<MaterialButton>(ViewIds.btnDownloadStatement).visibility =
                        View.VISIBLE
                    setupBarChart(list)
                }
            }
        })

        // A true emission shows the progress bar and false hides it.
        mainViewModel.getProductPurchaseHistoryLoader().observe(viewLifecycleOwner, {
            view.findViewById<ProgressBar>(ViewIds.pbTransactions).visibility =
                if (it) View.VISIBLE else View.GONE
        })

        // notify response
        mainViewModel.sendPushNotificationResponse()
            .observe(viewLifecycleOwner, {
                utils.showMessage("Notification sent")
            })

        mainViewModel.fetchLastWeekRevenueAmountResponse().observe(this, {
            if (it != null) {
                // Zero and positive values take the green "+" style and negative ones the red
                // style; a null value counts as 0.0 and shows "+0%". toInt truncates toward zero,
                // so 12.7 shows "+12%" and -3.9 shows "-3%".
                if ((it.totalRevenueProft ?: 0.0) >= 0.0) {
                    requireView().findViewById<TextView>(ViewIds.tvRevenueCompare)
                        .setTextColor(resources.getColor(R.color.progress_color))
                    requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).text =
                        "+${(it.totalRevenueProft ?: 0.0).toInt()}%"
                    TextUtils.leftDrawable(
                        requireView().findViewById<TextView>(ViewIds.tvRevenueCompare),
                        R.drawable.ic_statistics_positive,
                        24
                    )
                } else {
                    requireView().findViewById<TextView>(ViewIds.tvRevenueCompare)
                        .setTextColor(resources.getColor(R.color.admin_red_color))
                    requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).text =
                        "${(it.totalRevenueProft ?: 0.0).toInt()}%"
                    TextUtils.leftDrawable(
                        requireView().findViewById<TextView>(ViewIds.tvRevenueCompare),
                        R.drawable.ic_statistics_negative,
                        24
                    )
                }
            }
        })

        mainViewModel.fetchLastWeekProductSoldResponse()
            .observe(viewLifecycleOwner, {
                if (it != null) {
                    // Same split as the revenue badge, but the count is an integer and is shown as
                    // it is, so 5 becomes "+5%" and -2 becomes "-2%".
                    if ((it.totalProductSold ?: 0) >= 0) {
                        view.findViewById<TextView>(ViewIds.tvSellCompare)
                            .setTextColor(resources.getColor(R.color.progress_color))
                        view.findViewById<TextView>(ViewIds.tvSellCompare).text =
                            "+${(it.totalProductSold ?: 0)}%"
                        TextUtils.leftDrawable(
                            view.findViewById<TextView>(ViewIds.tvSellCompare),
                            R.drawable.ic_statistics_positive,
                            24
                        )
                    } else {
                        view.findViewById<TextView>(ViewIds.tvSellCompare)
                            .setTextColor(resources.getColor(R.color.admin_red_color))
                        view.findViewById<TextView>(ViewIds.tvSellCompare).text =
                            "${(it.totalProductSold ?: 0)}%"
                        TextUtils.leftDrawable(
                            view.findViewById<TextView>(ViewIds.tvSellCompare),
                            R.drawable.ic_statistics_negative,
                            24
                        )
                    }
                }
            })

        // handle outer errors
        mainViewModel.revenueError().observe(viewLifecycleOwner, {
            // Errors from any revenue request reach this one observer, whichever path started
            // them.
            utils.showError(it)
        })
    }

    /**
     * Called once with an empty list and then again on each chart emission; each call sets a new
     * rounded-corner renderer and restarts the 500 ms vertical animation.
     */
    private fun setupBarChart(dataList: List<RespDateWiseRevenue.YearlyCount>) {
        val barChartRender = CustomBarChartRender(
            requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear),
            requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).animator,
            requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).viewPortHandler
        )
        barChartRender.setRadius(8)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).renderer = barChartRender
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear)
            .animateY(500, Easing.EaseInOutCubic)

        val xlabel: List<String> = listOf(
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
        )

        // sum amounts per month name
        val monthlyMap = mutableMapOf<String, Float?>()
        // Entries are grouped by exact month name, so two "October" rows of 15000 and 18000 give
        // one value of 33000. A null or empty month is stored under "", and it, like any name not
        // among the twelve labels, is summed but never plotted.
        for (item in dataList) {
            if (monthlyMap.containsKey(item?.month ?: "")) {
                // Adds the new amount to the running Float total for that month; a null amount
                // adds 0.
                monthlyMap[item?.month ?: ""] = monthlyMap[item?.month ?: ""]?.plus((item?.amount ?: 0))
            } else {
                monthlyMap[item?.month ?: ""] = (item?.amount ?: 0).toFloat()
            }
        }

        val values: ArrayList<BarEntry> = arrayListOf()
        // Walks the twelve months in calendar order, so bar order never depends on the order of
        // the response.
        for (i in xlabel.indices) {
            // Index i plus 0.5 puts each bar in the middle of its slot from i to i+1, so March at
            // index 2 sits at x = 2.5. A month with no entries gets a zero bar.
            values.add(BarEntry(i.toFloat() + 0.5f, monthlyMap[xlabel[i]] ?: 0f))
        }

        val xAxisData = listOf(
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
        )

        val set1 = BarDataSet(values, "")
        val data = BarData(set1)
        // Value text is turned off later for every data set, so this size has no visible effect.
        data.setValueTextSize(12f)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).data = data

        //++Add chart features
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).description.isEnabled =
            false

        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).isDragEnabled = true
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear)
            .setDrawBorders(false) //To remove all borders
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).data.isHighlightEnabled =
            false //to disable highlight when clicked

        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).setPinchZoom(true)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear)
            .setDrawGridBackground(false)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear)
            .setDrawValueAboveBar(false)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear)
            .setVisibleXRange(12f, 12f)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear)
            .setBorderColor(resources.getColor(R.color.border_color_chart))


        //Manage x axis
        val xAxis = requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).xAxis
        // The formatter turns axis values into indexes of the short names, and with centered
        // labels and a minimum of 0 each name sits under its bar.
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisData)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // A granularity of 1 keeps labels on whole indexes, so no month name repeats or falls
        // between slots.
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = xAxisData.size
        xAxis.axisMinimum = 0f
        xAxis.textColor = resources.getColor(R.color.text_color_chart)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false)

        // Remove values on bars
        for (set: IBarDataSet in requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).data.dataSets) {
            set.setDrawValues(false)
        }
        //chart adn x axis ends

        //remove y right axis
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear)
            .axisRight.isEnabled = false

        //Manage y axis
        val yAxis =
            requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).axisLeft
        yAxis.isEnabled = true
        yAxis.gridColor = resources.getColor(R.color.border_color_chart)
        yAxis.setDrawGridLinesBehindData(true)
        yAxis.setDrawGridLines(true)
        yAxis.spaceBottom = 0.1f
        yAxis.textColor = resources.getColor(R.color.text_color_chart)
        yAxis.enableGridDashedLine(10f, 10f, 0f)
        yAxis.setDrawAxisLine(false)
        //chart axis ends

        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).legend.isEnabled =
            false //to disable legend
        // The color is set on set1 after the data is assigned; the chart keeps a reference to
        // set1, and the invalidate below redraws it in this color.
        set1.color = resources.getColor(R.color.mainblue)

        requireView().findViewById<BarChart>(ViewIds.barChartRevenueYear).invalidate()
    }

    /**
     * Placeholder year used whenever the response is empty. It has
     * two entries for each of six months, which setupBarChart sums into one bar. For example,
     * September is 500 + 20100 = 20600.
     */
    private fun getYearDummyData(): ArrayList<RespDateWiseRevenue.YearlyCount> {
        val list = arrayListOf<RespDateWiseRevenue.YearlyCount>()
        list.add(RespDateWiseRevenue.YearlyCount("October", 15000))
        list.add(RespDateWiseRevenue.YearlyCount("October", 18000))

        list.add(RespDateWiseRevenue.YearlyCount("September", 500))
        list.add(RespDateWiseRevenue.YearlyCount("September", 20100))

        list.add(RespDateWiseRevenue.YearlyCount("March", 5000))
        list.add(RespDateWiseRevenue.YearlyCount("March", 0))

        list.add(RespDateWiseRevenue.YearlyCount("August", 8000))
        list.add(RespDateWiseRevenue.YearlyCount("August", 15000))

        list.add(RespDateWiseRevenue.YearlyCount("January", 18000))
        list.add(RespDateWiseRevenue.YearlyCount("January", 500))

        list.add(RespDateWiseRevenue.YearlyCount("February", 20100))
        list.add(RespDateWiseRevenue.YearlyCount("February", 5000))

        return list
    }

    /**
     * Row clicks go to an EventListeners object that overrides nothing.
     */
    private fun setupRV(list: List<RespFetchStudentTransactionHistory.StudentHistory>) {
        requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).layoutManager =
            LinearLayoutManager(context)
        // If the fragment has no context, the adapter is set to null and the list shows nothing.
        requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).adapter =
            context?.let {
                RecentTransactionAdpater(
                    it,
                    list,
                    object : EventListeners {}
                )
            }
    }

    private fun callFetchProductHistoryAPI() {

        val currentDate = Calendar.getInstance()
        // Adding 1 to DAY_OF_WEEK moves the date one day forward, so end lies about 24 hours
        // ahead. Called at 10:30 on 15 March, end is 16 March 10:30 and start is 1 January
        // 00:00:00.000, both in local time.
        currentDate.add(Calendar.DAY_OF_WEEK, 1)

        // End is captured before the time fields are cleared, so it keeps the current time of day.
        // The calendar then steps back to today, so that on 31 December start is this year's day 1.
        val end = currentDate.timeInMillis
        currentDate.add(Calendar.DAY_OF_WEEK, -1)
        // set start from current date
        currentDate.set(Calendar.HOUR_OF_DAY, 0) // set hours to zero
        currentDate.clear(Calendar.MINUTE) // set minutes to zero
        currentDate.clear(Calendar.SECOND) // set seconds to zero
        currentDate.clear(Calendar.MILLISECOND)
        currentDate.set(Calendar.DAY_OF_YEAR, 1)

        // Both bounds go into the fields as well, so the "View all" button sends the same range
        // these requests used.
        start = getUTCdate(currentDate.timeInMillis)

        this.end = getUTCdate(end)

        // All five requests that follow share this one range, from the start of the year to a day
        // past now.
        mainViewModel.fetchProductPurchaseTotals(
            start,
            this.end,
            false
        )

        mainViewModel.fetchTransactionHistory(
            start,
            this.end,
            false
        ) // fetch transactions

        // This feeds the chart observer, which calls setupBarChart with the grouped yearly rows.
        mainViewModel.fetchDateWiseDataForChart(
            start,
            this.end
        ) // fetch chart data

        // This and the next request feed the two badge observers in onViewCreated.
        mainViewModel.fetchLastWeekRevenueAmount(
            start,
            this.end
        ) // fetch revenue

        mainViewModel.fetchLastWeekProductSold(
            start,
            this.end
        )
    }

    /**
     * The fees path sends a "thisYear" period key in place of explicit dates, so it leaves start
     * and end unset.
     */
    private fun callFetchMonthlyFeesApi(){
        mainViewModel.fetchTotalRevenue("thisYear")
        mainViewModel.fetchRevenueFromStudent("thisYear")
        mainViewModel.fetchTotalPendingRevenue("thisYear")
        mainViewModel.fetchChartwiseRevenue("thisYear")
        mainViewModel.fetchStudentFeesTransaction("thisYear")
    }

    private fun callNotifyStudentsAPI() {
        // Takes no range or type, so the button sends the same request on both paths.
        mainViewModel.sendPushNotificationForCart()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs when the fragment itself is destroyed, not when only its view goes away, after the
        // base class has done its own teardown.
        mainViewModel.disposeElements()
    }
}
