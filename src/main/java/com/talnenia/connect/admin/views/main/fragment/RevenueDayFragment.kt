/*
 * Shows one day of sales or fee figures as headline totals, week-over-week percentages, a list of
 * recent transactions and a 24-hour bar chart. The "type" argument picks which set of view-model
 * fetches start in onViewCreated. The results come back through LiveData observers registered in
 * the same method, and each observer writes straight into the inflated views. The chart starts out
 * empty and is rebuilt by setupBarChart whenever a date-wise response arrives. The start and end
 * dates computed for the fetch are kept in fields so that "View all" can pass the same range on to
 * TransactionsListActivity.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.chirm.connect.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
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
import kotlinx.android.synthetic.main.fragment_day_revenue.view.*
import org.koin.android.ext.android.inject
import java.util.ArrayList
import java.util.Calendar

class RevenueDayFragment() : Fragment() {
    /**
     * Read on every access, so it throws if the fragment has no arguments (requireArguments) or if
     * the bundle lacks the "type" key (the !! operator).
     */
    val type: String get() = requireArguments().getString("type")!!
    /**
     * Storing the value in the arguments bundle, not in a field, lets it survive when the system
     * re-creates the fragment through the no-argument constructor.
     */
    constructor(type: String) : this() { arguments = bundleOf("type" to type) }
    private val mainViewModel by inject<MainViewModel>()
    private val utils by inject<Utils>()
    /**
     * Set only by callFetchProductHistoryAPI, so on the "fees" path both range fields stay "" when
     * they are passed to the transactions screen.
     */
    private var start = ""
    private var end = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_day_revenue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only "fees" and "revenue" trigger loading. Any other type still shows the empty
        // chart.
        if (type == "fees") {
            // The fees path reuses the revenue layout, relabelling two headings and hiding one
            // card.
            callFetchMonthlyFeesApi()
            requireView().tvHeadingTotalRevenueDay.text = "Total Revenue"
            requireView().tvHeadingProductSoldDay.text = "Pending Fees"
            requireView().materialCardView2Day.visibility = View.GONE
        } else if (type == "revenue") {
            callFetchProductHistoryAPI()
        }
        // Empty bars, every hour at 0, are drawn straight away. A date-wise response replaces them
        // once it arrives.
        setupBarChart(listOf())
        requireView().tvNotifyStudents.setOnClickListener {
            callNotifyStudentsAPI()
        }

        // Observers are bound to the fragment's own lifecycle and registered after the fetches
        // start, so a value the LiveData already holds is delivered as soon as the fragment is
        // active.
        mainViewModel.fetchProductPurchaseTotalsResponse().observe(this) {
            requireView().tvTotalRevenue.text =
                TextUtils.getIndianCurrencyFormat(it?.totalAmount ?: 0)
                    .split(".")[0]
            requireView().tvProductSold.text = it?.totalProductCount.toString()
            requireView().tvNumCartItems.text = it?.totalItemsInStudentCart.toString()
        }
        mainViewModel.fetchStudentTransactionHistoryResponse().observe(this) {
            if (it != null) {
                // A null history list is treated like an empty one, which shows the no-items
                // message and hides "View all".
                val list = it.studentHistory ?: emptyList()
                if (list.isEmpty()) {
                    requireView().llNoItemError.visibility = View.VISIBLE
                    requireView().btnViewAll.visibility = View.GONE
                } else {
                    requireView().llNoItemError.visibility = View.GONE
                    requireView().btnViewAll.visibility = View.VISIBLE
                    setupRV(list)
                    // Each emission replaces the previous click listener. The listener reads start
                    // and end when it is clicked, not when it is set.
                    requireView().btnViewAll.setOnClickListener {
                        val intent = Intent(context, TransactionsListActivity::class.java)
                        intent.putExtra("start", start)
                        intent.putExtra("end", end)
                        startActivity(intent)
                    }
                }
            }
        }
        mainViewModel.dateWiseRevenueResponse().observe(this) {
            if (it != null) {
                // A null dailyCount also takes the empty branch: the heading, chart container and
                // download button are hidden, and the chart is filled from getDayDummyData.
                val list = it.dailyCount ?: emptyList()
                if (list.isEmpty()) {
                    requireView().textView7.visibility = View.GONE
                    requireView().llChart.visibility = View.GONE
                    requireView().btnDownloadStatement.visibility = View.GONE

                    setupBarChart(getDayDummyData())

                } else {
                    requireView().textView7.visibility = View.VISIBLE
                    requireView().llChart.visibility = View.VISIBLE
                    requireView().btnDownloadStatement.visibility = View.VISIBLE

                    setupBarChart(list)

                }
            }
        }
        mainViewModel.getProductPurchaseHistoryLoader().observe(this) {
            requireView().pbTransactions.visibility = if (it) View.VISIBLE else View.GONE
        }
        // Every emission shows the same message, whatever the response contains.
        mainViewModel.sendPushNotificationResponse().observe(this) {
            utils.showMessage("Notification sent")
        }
        mainViewModel.fetchLastWeekRevenueAmountResponse().observe(this) {
            it?.let {
                val totalRevenProfit = it.totalRevenueProft ?: 0.0
                // Zero counts as a gain and shows "+0%". toInt truncates toward zero, so 12.7
                // shows "+12%" and -3.9 shows "-3%", with the minus sign coming from the number
                // itself.
                if (totalRevenProfit >= 0.0) {
                    requireView().tvRevenueCompare.setTextColor(resources.getColor(R.color.progress_color))
                    requireView().tvRevenueCompare.text = "+${totalRevenProfit.toInt()}%"
                    TextUtils.leftDrawable(
                        requireView().tvRevenueCompare,
                        R.drawable.ic_statistics_positive,
                        24
                    )
                } else {
                    requireView().tvRevenueCompare.setTextColor(resources.getColor(R.color.admin_red_color))
                    requireView().tvRevenueCompare.text = "${totalRevenProfit.toInt()}%"
                    TextUtils.leftDrawable(
                        requireView().tvRevenueCompare,
                        R.drawable.ic_statistics_negative,
                        24
                    )
                }
            }

        }
        mainViewModel.fetchLastWeekProductSoldResponse().observe(this) {
            it?.let {
                val totalProductSold = it.totalProductSold ?: 0
                // The same colour, sign and icon rule as the revenue comparison, applied to an
                // integer, so no truncation takes place.
                if (totalProductSold >= 0) {
                    requireView().tvSellCompare.setTextColor(resources.getColor(R.color.progress_color))
                    requireView().tvSellCompare.text = "+${totalProductSold}%"
                    TextUtils.leftDrawable(
                        requireView().tvSellCompare,
                        R.drawable.ic_statistics_positive,
                        24
                    )
                } else {
                    requireView().tvSellCompare.setTextColor(resources.getColor(R.color.admin_red_color))
                    requireView().tvSellCompare.text = "${totalProductSold}%"
                    TextUtils.leftDrawable(
                        requireView().tvSellCompare,
                        R.drawable.ic_statistics_negative,
                        24
                    )
                }
            }

        }
        mainViewModel.revenueError().observe(this) {
            utils.showError(it)
        }
    }

    /**
     * Builds a fresh renderer, data set and axis setup on every call, so the chart shows only the
     * latest list. An empty list gives 24 zero-height bars.
     */
    private fun setupBarChart(dataList: List<RespDateWiseRevenue.DailyCount>) {
        val renderer = CustomBarChartRender(
            requireView().barChartRevenueDay,
            requireView().barChartRevenueDay.animator,
            requireView().barChartRevenueDay.viewPortHandler
        )
        renderer.setRadius(8)
        requireView().barChartRevenueDay.renderer = renderer
        requireView().barChartRevenueDay.animateY(500, Easing.EaseInOutCubic)

        // These strings are the keys looked up in hourValueMap, so an item counts only if its hour
        // is exactly "0" to "23". For example, "07" or a null hour, which becomes "", is summed
        // but never drawn.
        val entriesMap = arrayListOf(
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23"
        )
        val hourValueMap = mutableMapOf<String, Float?>()

        // Sum the amounts per hour
        for (item in dataList) {
            val hour = item.hour ?: ""
            if (hourValueMap.containsKey(hour)) {
                val tempValue = hourValueMap.get(hour)
                // Repeated hours are added up. For example, two items for hour "9" with amounts
                // 100 and 250 give 350f.
                hourValueMap[hour] = tempValue?.plus((item.amount ?: 0))
            } else {
                hourValueMap[hour] = ((item.amount ?: 0)).toFloat()
            }

        }

        val updatedDataSet: ArrayList<BarEntry> = ArrayList()

        for (i in entriesMap.indices) {
            val radius = hourValueMap[entriesMap[i]] ?: 0f
            // The half-step offset places each bar in the middle of its one-unit slot, to line up
            // with the centred labels and an axis minimum of 0. Hour 9 is drawn at x = 9.5.
            updatedDataSet.add(BarEntry((i + 0.5f), (radius)))
        }

        // One label for each of the 24 slots, with text only at every sixth hour.
        // IndexAxisValueFormatter maps the slot index to its entry here.
        val formattedLabels =
            arrayListOf(
                "12 AM",
                "",
                "",
                "",
                "",
                "",
                "6 AM",
                "",
                "",
                "",
                "",
                "",
                "12 PM",
                "",
                "",
                "",
                "",
                "",
                "6 PM",
                "",
                "",
                "",
                "",
                "",
            )

        val barDataSet = BarDataSet(updatedDataSet, "")
        val barData = BarData(barDataSet)

        // Set custom text size for values
        barData.setValueTextSize(12f)

        requireView().barChartRevenueDay.data = barData
        requireView().barChartRevenueDay.description.isEnabled = false
        requireView().barChartRevenueDay.isDragEnabled = true
        requireView().barChartRevenueDay.setDrawBorders(false)
        requireView().barChartRevenueDay.data.isHighlightEnabled = false
        requireView().barChartRevenueDay.setPinchZoom(true)
        requireView().barChartRevenueDay.setDrawGridBackground(false)
        requireView().barChartRevenueDay.setDrawValueAboveBar(false)
        // A fixed 24-unit visible range keeps the whole day on screen at once, even though
        // dragging and pinch zoom are enabled.
        requireView().barChartRevenueDay.setVisibleXRange(24f, 24f)

        requireView().barChartRevenueDay.setBorderColor(
            resources.getColor(
                R.color.border_color_chart
            )
        )

        val xAxis: XAxis = requireView().barChartRevenueDay.xAxis
        xAxis.valueFormatter =
            IndexAxisValueFormatter(formattedLabels)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.setCenterAxisLabels(true)
        xAxis.setLabelCount(formattedLabels.size)
        xAxis.axisMinimum = 0f
        xAxis.textColor = resources.getColor(R.color.text_color_chart)
        xAxis.setDrawGridLines(false);
        xAxis.setDrawGridLinesBehindData(false);
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false);

        // Hides the numeric labels on the bars, so setValueTextSize above has no visible effect.
        for (set in requireView().barChartRevenueDay.data.dataSets)
            set.setDrawValues(false)

        requireView().barChartRevenueDay.axisRight.isEnabled = false

        val leftAxis: YAxis = requireView().barChartRevenueDay.axisLeft
        leftAxis.isEnabled = true
        leftAxis.gridColor = resources.getColor(R.color.border_color_chart)
        leftAxis.setDrawGridLinesBehindData(true)
        leftAxis.setDrawGridLines(true)
        leftAxis.spaceBottom = 0.1f
        leftAxis.textColor = resources.getColor(R.color.text_color_chart)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setDrawAxisLine(false)

        requireView().barChartRevenueDay.legend.isEnabled = false

        // The colour is set on the data set object the chart already holds, and the invalidate
        // call that follows redraws the chart with it.
        barDataSet.color = resources.getColor(R.color.mainblue)
        requireView().barChartRevenueDay.invalidate() // Refresh the chart

    }

    /**
     * This builds 24 placeholder entries, one per hour "0" to "23", for the hidden chart of an
     * empty response.
     */
    private fun getDayDummyData(): ArrayList<RespDateWiseRevenue.DailyCount> {
        // All 24 hour keys match entriesMap, so every slot gets a non-zero bar.
        val list = ArrayList<RespDateWiseRevenue.DailyCount>()
        val smVal = 5000
        list.add(RespDateWiseRevenue.DailyCount("0", smVal))
        list.add(RespDateWiseRevenue.DailyCount("1", 15000))
        list.add(RespDateWiseRevenue.DailyCount("2", 18000))
        list.add(RespDateWiseRevenue.DailyCount("3", 500))
        list.add(RespDateWiseRevenue.DailyCount("4", 20100))
        list.add(RespDateWiseRevenue.DailyCount("5", 19000))
        list.add(RespDateWiseRevenue.DailyCount("6", 8000))
        list.add(RespDateWiseRevenue.DailyCount("7", smVal))
        list.add(RespDateWiseRevenue.DailyCount("8", 15000))
        list.add(RespDateWiseRevenue.DailyCount("9", 18000))
        list.add(RespDateWiseRevenue.DailyCount("10", 500))
        list.add(RespDateWiseRevenue.DailyCount("11", 20100))
        list.add(RespDateWiseRevenue.DailyCount("12", 19000))
        list.add(RespDateWiseRevenue.DailyCount("13", 8000))
        list.add(RespDateWiseRevenue.DailyCount("14", smVal))
        list.add(RespDateWiseRevenue.DailyCount("15", 15000))
        list.add(RespDateWiseRevenue.DailyCount("16", 18000))
        list.add(RespDateWiseRevenue.DailyCount("17", 500))
        list.add(RespDateWiseRevenue.DailyCount("18", 20100))
        list.add(RespDateWiseRevenue.DailyCount("19", 19000))
        list.add(RespDateWiseRevenue.DailyCount("20", 8000))
        list.add(RespDateWiseRevenue.DailyCount("21", smVal))
        list.add(RespDateWiseRevenue.DailyCount("22", 15000))
        list.add(RespDateWiseRevenue.DailyCount("23", 18000))

        return list
    }

    private fun setupRV(list: List<RespFetchStudentTransactionHistory.StudentHistory>) {
        // A new layout manager and adapter are created on each history emission. If the fragment
        // has no context, the adapter is set to null.
        requireView().rvRecentTransactions.layoutManager = LinearLayoutManager(context)
        requireView().rvRecentTransactions.adapter =
            context?.let {
                RecentTransactionAdpater(
                    it,
                    list,
                    object : EventListeners {}
                )
            }
    }

    /**
     * Drives the "revenue" path. All five fetches share one range, from now to the same time one
     * day later, and both ends are kept for "View all".
     */
    private fun callFetchProductHistoryAPI() {
        val todayDate = Calendar.getInstance()
        val todayDateMils = todayDate.timeInMillis
        // Adding to DAY_OF_WEEK moves the calendar forward by one day, rolling over into the next
        // month or year when needed.
        todayDate.add(Calendar.DAY_OF_WEEK, 1)
        val tomorrowDateMils = todayDate.timeInMillis
        start = getUTCdate(todayDateMils)
        end = getUTCdate(tomorrowDateMils)
        mainViewModel.fetchProductPurchaseTotals(start, end, false)
        mainViewModel.fetchTransactionHistory(start, end, false)
        mainViewModel.fetchDateWiseDataForChart(start, end)
        mainViewModel.fetchLastWeekRevenueAmount(start, end)
        mainViewModel.fetchLastWeekProductSold(start, end)

    }

    /**
     * Drives the "fees" path. It passes the literal "today" instead of computed timestamps, so the
     * start and end fields are not updated.
     */
    private fun callFetchMonthlyFeesApi() {
        mainViewModel.fetchTotalRevenue("today")
        mainViewModel.fetchRevenueFromStudent("today")
        mainViewModel.fetchTotalPendingRevenue("today")
        mainViewModel.fetchChartwiseRevenue("today")
        mainViewModel.fetchStudentFeesTransaction("today")
    }

    private fun callNotifyStudentsAPI() {
        mainViewModel.sendPushNotificationForCart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view model's resources when the fragment itself is destroyed, not when only
        // its view is destroyed.
        mainViewModel.disposeElements()
    }
}
