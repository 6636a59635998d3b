/*
 * Shows one month of revenue or student-fee figures, in a mode chosen by the "type" argument.
 * onViewCreated first starts the view model requests for that mode, then draws an empty bar chart
 * and registers observers on the view model's streams. Each observer writes one part of the layout
 * when its response arrives. In revenue mode, callFetchProductHistoryAPI stores the month's start
 * and end in fields that the "view all" button later passes to TransactionsListActivity.
 * setupBarChart builds one bar per day of the current month and runs again each time a date-wise
 * response arrives.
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
import com.talnenia.connect.admin.model.revenue.RespStudentFeesTransaction
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.activity.TransactionsListActivity
import com.talnenia.connect.admin.views.main.adapter.FeeTransactionAdapter
import com.talnenia.connect.admin.views.main.adapter.RecentTransactionAdpater
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.getMonthName
import com.talnenia.connect.utils.getUTCdate
import com.talnenia.connect.utils.getYear
import kotlinx.android.synthetic.main.fragment_month_revenue.*
import org.koin.android.ext.android.inject
import java.util.Calendar

/**
 * The empty primary constructor lets the framework recreate the fragment. The mode then comes back
 * from the saved arguments, not from a constructor parameter.
 */
class RevenueMonthFragment() : Fragment() {
    /**
     * Read from the arguments on every access. requireArguments throws when no bundle was set, and
     * the !! throws when the bundle has no "type" key.
     */
    val type: String get() = requireArguments().getString("type")!!
    /**
     * Storing the mode in arguments rather than in a field keeps it through recreation, which goes
     * through the no-arg constructor.
     */
    constructor(type: String) : this() { arguments = bundleOf("type" to type) }

    /**
     * Koin's inject resolves the instance lazily, on first access.
     */
    private val mainViewModel: MainViewModel by inject()
    private val utils: Utils by inject()
    /**
     * start and end are assigned only in callFetchProductHistoryAPI, so in fees mode they stay
     * empty strings. The "view all" listener reads them when it is clicked.
     */
    private var start = ""
    private var end = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_month_revenue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only "fees" and "revenue" start requests. Any other value leaves the chart empty and the
        // observers waiting.
        if (type == "fees") {
            callFetchMonthlyFeesApi()
            tvHeadingTotalRevenue.text = "Total Revenue"
            tvHeadingProductSold.text = "Pending Fees"
            // Fees mode reuses the revenue layout. It relabels two headings and hides this card.
            materialCardView2.visibility = View.GONE
        } else if (type == "revenue") {
            callFetchProductHistoryAPI()
        }
        // The chart is first drawn empty, every day at 0. A date-wise response replaces it later.
        setupBarChart(listOf())
        // Each tap sends one notification request. The "Notification sent" message appears when
        // sendPushNotificationResponse emits.
        tvNotifyStudents.setOnClickListener {
            callNotifyStudentsAPI()
        }

        // The total-revenue and purchase-totals observers write to tvTotalRevenue; the pending fees
        // go under the "Pending Fees" heading, tvProductSold in fees mode. A null total shows as 0.
        // Splitting on "." drops the fraction, so a formatted "1,23,456.78" is shown as
        // "1,23,456".
        mainViewModel.totalRevenueSuccess().observe(this) {
            tvTotalRevenue.text =
                TextUtils.getIndianCurrencyFormat(it?.totalRevenue ?: 0).split(".").get(0)
        }
        mainViewModel.pendingStudentsFeesSuccess().observe(this) {
            tvProductSold.text =
                TextUtils.getIndianCurrencyFormat(it?.totalPendingFees ?: 0).split(".").get(0)
        }
        mainViewModel.studentFeesTransactionSuccess().observe(this) {
            setupTransactionRV(it)
        }
        mainViewModel.chartWiseRevenueSuccess().observe(this) {

        }
        // In revenue mode this fills the three summary figures. If the response itself is null,
        // the two toString calls show the text "null" rather than a number.
        mainViewModel.fetchProductPurchaseTotalsResponse().observe(this) {
            tvTotalRevenue.text =
                TextUtils.getIndianCurrencyFormat(it?.totalAmount ?: 0).split(".").get(0)
            tvProductSold.text = it?.totalProductCount.toString()
            tvNumCartItems.text = it?.totalItemsInStudentCart.toString()
        }
        // A null response changes nothing. A null studentHistory is treated as empty, which shows
        // the no-items view and hides "view all".
        mainViewModel.fetchStudentTransactionHistoryResponse().observe(this) {
            it?.let {
                it.studentHistory.orEmpty().let {
                    if (it.isEmpty()) {
                        llNoItemError.visibility = View.VISIBLE
                        btnViewAll.visibility = View.GONE
                    } else {
                        llNoItemError.visibility = View.GONE
                        btnViewAll.visibility = View.VISIBLE
                        setupRV(it)
                        // The listener is set again on every non-empty response. Because start and
                        // end are read when it is clicked, the intent carries the range in the
                        // fields at that moment.
                        btnViewAll.setOnClickListener {
                            startActivity(Intent(context,
                                TransactionsListActivity::class.java).apply {
                                putExtra("start", start)
                                putExtra("end", end)
                            })
                        }
                    }
                }
            }
        }
        // A null response is ignored. An empty monthlyCount hides the heading, the chart container
        // and the download button together.
        mainViewModel.dateWiseRevenueResponse().observe(this) {
            it?.let {
                it.monthlyCount.orEmpty().let {
                    if (it.isEmpty()) {
                        textView7.visibility = View.GONE
                        llChart.visibility = View.GONE
                        btnDownloadStatement.visibility = View.GONE
                        // In the empty case the sample data from getMonthDummyData is still loaded
                        // into the chart, even though llChart is hidden.
                        setupBarChart(getMonthDummyData())
                    } else {
                        textView7.visibility = View.VISIBLE
                        llChart.visibility = View.VISIBLE
                        btnDownloadStatement.visibility = View.VISIBLE
                        setupBarChart(it)
                    }
                }
            }
        }
        // The progress bar is visible exactly while the loader emits true.
        mainViewModel.productPurchaseHistoryLoader.observe(this) {
            pbTransactions.visibility = if (it) View.VISIBLE else View.GONE
        }
        mainViewModel.sendPushNotificationResponse().observe(this) {
            utils.showMessage("Notification sent")
        }
        // A null percentage counts as 0, so it takes the positive branch and shows "+0%". toInt
        // truncates toward zero: 12.7 becomes "+12%", and -3.9 becomes "-3%" in red.
        mainViewModel.fetchLastWeekRevenueAmountResponse().observe(this) {
            it?.let {
                if ((it.totalRevenueProft ?: 0.0) >= 0.0) {
                    tvRevenueCompare.setTextColor(resources.getColor(R.color.progress_color))
                    tvRevenueCompare.text = "+" + (it.totalRevenueProft ?: 0.0).toInt() + "%"
                    TextUtils.leftDrawable(tvRevenueCompare,
                        R.drawable.ic_statistics_positive,
                        24)
                } else {
                    tvRevenueCompare.setTextColor(resources.getColor(R.color.admin_red_color))
                    // A value between -1 and 0, such as -0.5, truncates to 0 here and shows as
                    // "0%" in red, with the negative icon.
                    tvRevenueCompare.text = (it.totalRevenueProft ?: 0.0).toInt().toString() + "%"
                    TextUtils.leftDrawable(tvRevenueCompare,
                        R.drawable.ic_statistics_negative,
                        24)
                }
            }
        }
        // The same layout as the revenue comparison, but with an integer. Null counts as 0 and
        // shows "+0%", and -5 shows "-5%" in red.
        mainViewModel.fetchLastWeekProductSoldResponse().observe(this) {
            it?.let {
                if ((it.totalProductSold ?: 0) >= 0) {
                    tvSellCompare.setTextColor(resources.getColor(R.color.progress_color))
                    tvSellCompare.text = "+" + (it.totalProductSold ?: 0).toInt() + "%"
                    TextUtils.leftDrawable(tvSellCompare,
                        R.drawable.ic_statistics_positive,
                        24)
                } else {
                    tvSellCompare.setTextColor(resources.getColor(R.color.admin_red_color))
                    tvSellCompare.text = (it.totalProductSold ?: 0).toString() + "%"
                    TextUtils.leftDrawable(tvSellCompare,
                        R.drawable.ic_statistics_negative,
                        24)
                }
            }
        }
        // Every error the view model posts to revenueError is shown through utils.showError,
        // whichever request failed.
        mainViewModel.revenueError().observe(this) {
            utils.showError(it)
        }
    }

    /**
     * Draws one bar per day of the current month. The day count comes from the month name of the
     * current time, not from dataList. dataList is summed by its day string. Each call replaces
     * the renderer, data, axes and animation, so it can run any number of times.
     */
    private fun setupBarChart(dataList: List<RespDateWiseRevenue.MonthlyCount>) {
        val chart = barChartRevenueMonth
        // A new renderer with corner radius 8 is built and assigned on every call.
        val renderer = CustomBarChartRender(chart, chart.animator, chart.viewPortHandler)
        renderer.setRadius(8)
        chart.renderer = renderer

        // The bars grow from zero over 500 ms each time the chart is rebuilt.
        chart.animateY(500, Easing.EaseInOutCubic)

        // These are three-letter month names, matched exactly against getMonthName. The first list
        // holds the 30-day months and the second the 31-day months.
        val months = arrayListOf("Apr", "Jun", "Nov", "Sep")
        val monthsHaving31 = arrayListOf("Aug", "Dec", "Jan", "Jul", "Mar", "May", "Oct")
        var noOfDaysInYear = 0

        val monthName = getMonthName(System.currentTimeMillis())

        val xAxisLabels: ArrayList<String>
        // Any name in neither list, not only February, falls to the final else branch and gets 28
        // or 29 days.
        if (months.contains(monthName)) {
            noOfDaysInYear = 30
            xAxisLabels = arrayListOf<String>("1",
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
                "23",
                "24",
                "25",
                "26",
                "27",
                "28",
                "29",
                "30")
        } else if (monthsHaving31.contains(monthName)) {
            xAxisLabels = arrayListOf<String>("1",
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
                "23",
                "24",
                "25",
                "26",
                "27",
                "28",
                "29",
                "30",
                "31")
            noOfDaysInYear = 31
        } else {
            // February: 29 days when the current year is a leap year
            val currentYear = getYear(System.currentTimeMillis())
            val calendar: Calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = currentYear.toInt()
            // A year with 366 days is a leap year, and this is how the branch picks 29 labels
            // instead of 28.
            val days = calendar.getActualMaximum(Calendar.DAY_OF_YEAR)
            if (days > 365) {
                xAxisLabels =
                    arrayListOf<String>("1",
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
                        "23",
                        "24",
                        "25",
                        "26",
                        "27",
                        "28",
                        "29",)
                noOfDaysInYear = 29
            } else {
                xAxisLabels =
                    arrayListOf<String>(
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
                        "23",
                        "24",
                        "25",
                        "26",
                        "27",
                        "28")
                noOfDaysInYear = 28
            }
        }
        // Sum the amounts per day
        val map = mutableMapOf<String, Float?>()
        // Example: entries ("3", 15000) and ("3", 20100) put 35100f under key "3". A null entry or
        // a null day adds to key "", which matches no label.
        dataList.forEach {
            if (map.containsKey(it?.day ?: "")) {
                map.put(it?.day ?: "", map.get(it?.day ?: "")?.plus((it?.amount ?: 0)))
            } else {
                map.put(it?.day ?: "", (it?.amount ?: 0).toFloat())
            }
        }

        val values = java.util.ArrayList<BarEntry>()
        // Bar i sits at x = i + 0.5, in the middle of the slot from i to i+1. Its height is the
        // sum for label i+1, or 0 for a day with no entry. A day key must equal a label exactly,
        // so "01", or "31" in a 30-day month, is never drawn.
        xAxisLabels.forEachIndexed { index, s ->
            values.add(BarEntry(index + 0.5f, map[xAxisLabels.get(index)] ?: 0.0f))
        }

        // Only every third day is labelled (1, 4, 7 … 28, plus 31 in long months). The blanks keep
        // one label per bar index, so the list length must match xAxisLabels.
        val xAxisValueLabels: ArrayList<String>
        if (months.contains(monthName)) {
            xAxisValueLabels = arrayListOf<String>("1",
                "",
                "",
                "4",
                "",
                "",
                "7",
                "",
                "",
                "10",
                "",
                "",
                "13",
                "",
                "",
                "16",
                "",
                "",
                "19",
                "",
                "",
                "22",
                "",
                "",
                "25",
                "",
                "",
                "28",
                "",
                "")
        } else if (monthsHaving31.contains(monthName)) {
            xAxisValueLabels = arrayListOf<String>("1",
                "",
                "",
                "4",
                "",
                "",
                "7",
                "",
                "",
                "10",
                "",
                "",
                "13",
                "",
                "",
                "16",
                "",
                "",
                "19",
                "",
                "",
                "22",
                "",
                "",
                "25",
                "",
                "",
                "28",
                "",
                "",
                "31")
        } else {
            val currentYear = getYear(System.currentTimeMillis())
            val calendar: Calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = currentYear.toInt()
            val days = calendar.getActualMaximum(Calendar.DAY_OF_YEAR)
            // The leap-year check is repeated here. It must reach the same result as the one
            // above, or the label count and the bar count differ by one.
            if (days > 365) {
                xAxisValueLabels =
                    arrayListOf<String>("1",
                        "",
                        "",
                        "4",
                        "",
                        "",
                        "7",
                        "",
                        "",
                        "10",
                        "",
                        "",
                        "13",
                        "",
                        "",
                        "16",
                        "",
                        "",
                        "19",
                        "",
                        "",
                        "22",
                        "",
                        "",
                        "25",
                        "",
                        "",
                        "28",
                        "",)
            } else {
                xAxisValueLabels =
                    arrayListOf<String>("1",
                        "",
                        "",
                        "4",
                        "",
                        "",
                        "7",
                        "",
                        "",
                        "10",
                        "",
                        "",
                        "13",
                        "",
                        "",
                        "16",
                        "",
                        "",
                        "19",
                        "",
                        "",
                        "22",
                        "",
                        "",
                        "25",
                        "",
                        "",
                        "28"
                       )
            }
        }
        val set1: BarDataSet

        set1 = BarDataSet(values, "");

        val data = BarData(set1)

        // Value text is sized here, but the dataSets loop below turns values off, so no numbers
        // are drawn on the bars.
        data.setValueTextSize(12f)

        barChartRevenueMonth.data = data
        barChartRevenueMonth.description.isEnabled = false

        barChartRevenueMonth.isDragEnabled = true
        barChartRevenueMonth.setDrawBorders(false)
        // This and the dataSets loop below go through barChartRevenueMonth.data, so they must
        // follow the data assignment above.
        barChartRevenueMonth.data.isHighlightEnabled = false
        barChartRevenueMonth.setPinchZoom(true)

        barChartRevenueMonth.setDrawGridBackground(false)

        barChartRevenueMonth.setDrawValueAboveBar(false)

        // Setting minimum and maximum to the same day count keeps the whole month in view, with no
        // zooming in or out beyond it.
        barChartRevenueMonth.setVisibleXRange(noOfDaysInYear.toFloat(), noOfDaysInYear.toFloat())
        barChartRevenueMonth.setBorderColor(resources.getColor(R.color.border_color_chart))


        val xAxis: XAxis = barChartRevenueMonth.xAxis
        // IndexAxisValueFormatter maps an x value to the label at that index. Together with
        // axisMinimum 0 and granularity 1, this puts one sparse label at each day slot.
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisValueLabels)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        // Centered labels sit between grid positions, which lines them up under the bars placed at
        // i + 0.5.
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = xAxisValueLabels.size
        xAxis.axisMinimum = 0f
        xAxis.textColor = resources.getColor(R.color.text_color_chart)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false)

        barChartRevenueMonth.data.dataSets.forEach {
            it.setDrawValues(false)
        }


        val rightAxis: YAxis = barChartRevenueMonth.axisRight
        rightAxis.isEnabled = false
        val leftAxis: YAxis = barChartRevenueMonth.axisLeft
        leftAxis.apply {
            isEnabled = true
            gridColor = resources.getColor(R.color.border_color_chart)
            setDrawGridLinesBehindData(true)
            setDrawGridLines(true)
            // Leaves 10% of the axis range empty below the lowest value.
            spaceBottom = 0.10f
            textColor = resources.getColor(R.color.text_color_chart)
            // Grid lines are dashed, with 10-pixel dashes and 10-pixel gaps and no phase offset.
            enableGridDashedLine(10f, 10f, 0f)
            setDrawAxisLine(false)
        }

        barChartRevenueMonth.legend.isEnabled = false

        set1.setColor(resources.getColor(R.color.mainblue))

        // Forces a redraw, so the colour set on set1 after the data was attached takes effect.
        barChartRevenueMonth.invalidate()
    }

    /**
     * Sample data for a chart with no real entries. Some days repeat and are summed by
     * setupBarChart: day 3 becomes 15000 + 20100 = 35100, and day 19 becomes 19000 + 18000 =
     * 37000. Days 24 and later have no entry and draw as 0.
     */
    private fun getMonthDummyData(): ArrayList<RespDateWiseRevenue.MonthlyCount> {
        val list = ArrayList<RespDateWiseRevenue.MonthlyCount>()
        list.add(RespDateWiseRevenue.MonthlyCount("3", 15000))
        list.add(RespDateWiseRevenue.MonthlyCount("1", 18000))
        list.add(RespDateWiseRevenue.MonthlyCount("2", 500))
        list.add(RespDateWiseRevenue.MonthlyCount("3", 20100))
        list.add(RespDateWiseRevenue.MonthlyCount("4", 19000))
        list.add(RespDateWiseRevenue.MonthlyCount("5", 8000))
        list.add(RespDateWiseRevenue.MonthlyCount("6", 5000))
        list.add(RespDateWiseRevenue.MonthlyCount("7", 15000))
        list.add(RespDateWiseRevenue.MonthlyCount("8", 18000))
        list.add(RespDateWiseRevenue.MonthlyCount("9", 500))
        list.add(RespDateWiseRevenue.MonthlyCount("10", 20100))
        list.add(RespDateWiseRevenue.MonthlyCount("11", 19000))
        list.add(RespDateWiseRevenue.MonthlyCount("12", 8000))
        list.add(RespDateWiseRevenue.MonthlyCount("13", 8000))
        list.add(RespDateWiseRevenue.MonthlyCount("14", 5000))
        list.add(RespDateWiseRevenue.MonthlyCount("15", 15000))
        list.add(RespDateWiseRevenue.MonthlyCount("16", 18000))
        list.add(RespDateWiseRevenue.MonthlyCount("17", 500))
        list.add(RespDateWiseRevenue.MonthlyCount("18", 20100))
        list.add(RespDateWiseRevenue.MonthlyCount("19", 19000))
        list.add(RespDateWiseRevenue.MonthlyCount("20", 8000))
        list.add(RespDateWiseRevenue.MonthlyCount("21", 5000))
        list.add(RespDateWiseRevenue.MonthlyCount("22", 15000))
        list.add(RespDateWiseRevenue.MonthlyCount("23", 18000))
        list.add(RespDateWiseRevenue.MonthlyCount("15", 19000))
        list.add(RespDateWiseRevenue.MonthlyCount("16", 8000))
        list.add(RespDateWiseRevenue.MonthlyCount("17", 5000))
        list.add(RespDateWiseRevenue.MonthlyCount("18", 15000))
        list.add(RespDateWiseRevenue.MonthlyCount("19", 18000))
        list.add(RespDateWiseRevenue.MonthlyCount("20", 8000))
        return list
    }

    /**
     * Shares rvRecentTransactions with setupTransactionRV. Each call replaces the layout manager
     * and adapter. When the fragment has no context, the adapter is set to null.
     */
    private fun setupRV(list: List<RespFetchStudentTransactionHistory.StudentHistory>) {
        rvRecentTransactions.layoutManager = LinearLayoutManager(context)
        rvRecentTransactions.adapter = context?.let {
            RecentTransactionAdpater(it, list, object : EventListeners {})
        }
    }

    /**
     * Binds the whole fees response to the same list used in revenue mode. EventListeners is
     * passed with no overridden callbacks.
     */
    private fun setupTransactionRV(respStudentFeesTransaction: RespStudentFeesTransaction) {
        rvRecentTransactions.layoutManager = LinearLayoutManager(context)
        rvRecentTransactions.adapter = context?.let {
            FeeTransactionAdapter(it, respStudentFeesTransaction, object : EventListeners {})
        }
    }

    /**
     * Revenue mode. All five requests get the same range, from the start of the first day of this
     * month up to this time tomorrow. The range is also kept in start and end for the "view all"
     * screen.
     */
    private fun callFetchProductHistoryAPI() {
        val currentTimeStamp: Calendar = Calendar.getInstance()
        // Adding to DAY_OF_WEEK moves the date forward one day, so end is this time tomorrow and
        // the range includes all of today. endDate must be read here; the calendar then steps back
        // to today, so that the fields below reset it to the first of this month, not the next.
        currentTimeStamp.add(Calendar.DAY_OF_WEEK, 1);
        var endDate = currentTimeStamp.timeInMillis
        currentTimeStamp.add(Calendar.DAY_OF_WEEK, -1)
        // Start of the first day of the current month
        currentTimeStamp.set(Calendar.HOUR_OF_DAY, 0);
        currentTimeStamp.clear(Calendar.MINUTE);
        currentTimeStamp.clear(Calendar.SECOND);
        currentTimeStamp.clear(Calendar.MILLISECOND);
        currentTimeStamp.set(Calendar.DATE, 1)
        // Both bounds are stored as the strings that getUTCdate returns, and the same strings go
        // to the view model and the intent extras.
        start = getUTCdate(currentTimeStamp.timeInMillis)
        end = getUTCdate(endDate)
        mainViewModel.fetchProductPurchaseTotals(start, end, false)
        mainViewModel.fetchTransactionHistory(start, end, false)
        mainViewModel.fetchDateWiseDataForChart(
            start,
            end
        )
        mainViewModel.fetchLastWeekRevenueAmount(
            start,
            end
        )
        mainViewModel.fetchLastWeekProductSold(
            start,
            end
        )
    }

    /**
     * Fees mode. All five requests ask for the "thisMonth" period. They do not use the start and
     * end fields, which is why those fields stay empty in this mode.
     */
    private fun callFetchMonthlyFeesApi() {
        mainViewModel.fetchTotalRevenue("thisMonth")
        mainViewModel.fetchRevenueFromStudent("thisMonth")
        mainViewModel.fetchTotalPendingRevenue("thisMonth")
        mainViewModel.fetchChartwiseRevenue("thisMonth")
        mainViewModel.fetchStudentFeesTransaction("thisMonth")
    }

    /**
     * Takes no range or type, so it sends the same request in either mode.
     */
    private fun callNotifyStudentsAPI() {
        mainViewModel.sendPushNotificationForCart()
    }

    /**
     * Runs when the fragment itself is destroyed, not only its view, and hands clean-up to the
     * view model after the framework's own onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainViewModel.disposeElements()
    }
}
