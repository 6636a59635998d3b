/*
 * Shows one week of admin revenue figures, with what it fetches chosen by the "type" argument:
 * "revenue" loads product-sale totals, recent transactions, a per-day bar chart and week-over-week
 * comparisons for one date range, while "fees" requests this week's fee figures and relabels the
 * headings. onViewCreated starts the requests first and then registers LiveData observers on the
 * shared MainViewModel, scoped to the view lifecycle, and these observers fill in the views as
 * responses arrive. setupBarChart rebuilds the whole chart on each call, and the start and end
 * fields link the fetched range to the "view all" screen.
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
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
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
import java.util.ArrayList
import java.util.Calendar

class RevenueWeekFragment() : Fragment() {
    /**
     * Read from the arguments on each access, so the value survives the fragment being recreated
     * through the no-argument constructor; it throws if the fragment was created without arguments
     * or without a "type" entry.
     */
    val type: String get() = requireArguments().getString("type")!!
    /**
     * Stores the type in the arguments bundle rather than in a field, because Android recreates
     * fragments with the empty constructor and only the bundle is restored.
     */
    constructor(type: String) : this() { arguments = bundleOf("type" to type) }

    private val mainViewModel by inject<MainViewModel>()
    private val utils by inject<Utils>()

    /**
     * Date range of the last product-history request, as produced by getUTCdate; both stay empty
     * for the "fees" type, since only callFetchProductHistoryAPI assigns them.
     */
    private var start:String = ""
    private var end:String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_week_revenue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any type other than "fees" or "revenue" starts no request, leaving only the empty chart
        // below.
        if (type == "fees") {
            callFetchMonthlyFeesApi()

            // In fees mode the revenue layout is reused: the two headings are relabelled and the
            // card with materialCardView2Week is hidden.
            requireView().findViewById<TextView>(ViewIds.tvHeadingTotalRevenueWeek).setText("Total Revenue")
            requireView().findViewById<TextView>(ViewIds.tvHeadingProductSoldWeek).setText("Pending Fees")
            requireView().findViewById<MaterialCardView>(ViewIds.materialCardView2Week).visibility = View.GONE
        }
        else if (type == "revenue") {
            callFetchProductHistoryAPI()
        }

        // The chart is drawn empty, every day at 0, before any response, so no figures show until
        // the date-wise response replaces it.
        setupBarChart(listOf())

        requireView().findViewById<TextView>(ViewIds.tvNotifyStudents).setOnClickListener {
            callNotifyStudentsAPI()
        }

        mainViewModel.totalRevenueSuccess().observe(viewLifecycleOwner, {
        })

        mainViewModel.pendingStudentsFeesSuccess().observe(viewLifecycleOwner, {
        })

        mainViewModel.studentFeesTransactionSuccess().observe(viewLifecycleOwner, {
        })

        mainViewModel.chartWiseRevenueSuccess().observe(viewLifecycleOwner, {
        })

        mainViewModel.fetchProductPurchaseTotalsResponse().observe(viewLifecycleOwner, { resp ->
            requireView().findViewById<TextView>(ViewIds.tvTotalRevenue).setText(TextUtils.getIndianCurrencyFormat(resp?.totalAmount ?: 0).split(".").get(0))
            requireView().findViewById<TextView>(ViewIds.tvProductSold).setText(resp?.totalProductCount.toString())
            requireView().findViewById<TextView>(ViewIds.tvNumCartItems).setText(resp?.totalItemsInStudentCart.toString())
        })

        mainViewModel.fetchStudentTransactionHistoryResponse().observe(viewLifecycleOwner, { resp ->
            if (resp != null) {
                val studentHistory = resp.studentHistory ?: emptyList()

                if (studentHistory.isEmpty()) {
                    requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.VISIBLE
                    requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.GONE
                    requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).visibility = View.VISIBLE
                    setupRV(studentHistory)

                    // The listener reads the start and end fields when tapped, so the list screen
                    // opens with the most recent range set by callFetchProductHistoryAPI.
                    requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).setOnClickListener {
                        val intent: Intent = Intent(getContext(), TransactionsListActivity::class.java)
                        intent.putExtra("start", start)
                        intent.putExtra("end", end)
                        startActivity(intent)
                    }
                }
            }
        })

        mainViewModel.dateWiseRevenueResponse().observe(viewLifecycleOwner, { resp ->
            if (resp != null) {
                val weeklyCount = resp.weeklyCount ?: emptyList()

                // When the week has no data, the title, the chart container and the download
                // button are hidden, and the chart is still filled with the fixed sample week so
                // that it is not left empty.
                if (weeklyCount.isEmpty()) {
                    requireView().findViewById<TextView>(ViewIds.textView7).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(ViewIds.llChart).visibility = View.GONE
                    requireView().findViewById<MaterialButton>(ViewIds.btnDownloadStatement).visibility = View.GONE
                    setupBarChart(getWeekDummyData())
                }
                else {
                    requireView().findViewById<TextView>(ViewIds.textView7).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.llChart).visibility = View.VISIBLE
                    requireView().findViewById<MaterialButton>(ViewIds.btnDownloadStatement).visibility = View.VISIBLE
                    setupBarChart(weeklyCount)
                }
            }
        })

        mainViewModel.getProductPurchaseHistoryLoader().observe(viewLifecycleOwner, {
            // The loader LiveData carries a Boolean: true shows the spinner, false removes it from
            // the layout.
            requireView().findViewById<ProgressBar>(ViewIds.pbTransactions).visibility = if (it) View.VISIBLE else View.GONE
        })

        mainViewModel.sendPushNotificationResponse().observe(viewLifecycleOwner, {
            utils.showMessage("Notification sent")
        })

        mainViewModel.fetchLastWeekRevenueAmountResponse().observe(viewLifecycleOwner, { resp ->
            if (resp != null) {
                // Zero and above count as growth and get a "+" sign; toInt() truncates toward
                // zero, so 12.7 shows "+12%", -3.9 shows "-3%", and -0.4 shows "0%" in the
                // negative colour. A null value is treated as 0.0 and shows "+0%".
                if ((resp.totalRevenueProft ?: 0.0) >= 0.0) {
                    requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).setTextColor(resources.getColor(R.color.progress_color))
                    requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).setText("+${(resp.totalRevenueProft ?: 0.0).toInt()}%")
                    TextUtils.leftDrawable(requireView().findViewById<TextView>(ViewIds.tvRevenueCompare), R.drawable.ic_statistics_positive, 24)
                } else {
                    requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).setTextColor(resources.getColor(R.color.admin_red_color))
                    requireView().findViewById<TextView>(ViewIds.tvRevenueCompare).setText("${(resp.totalRevenueProft ?: 0.0).toInt()}%")
                    TextUtils.leftDrawable(requireView().findViewById<TextView>(ViewIds.tvRevenueCompare), R.drawable.ic_statistics_negative, 24)
                }
            }
        })

        mainViewModel.fetchLastWeekProductSoldResponse().observe(viewLifecycleOwner, { resp ->
            if (resp != null) {
                // Same rule as the revenue comparison, but the value is already an Int, so it is
                // shown without truncation; null becomes "+0%".
                if ((resp.totalProductSold ?: 0) >= 0) {
                    requireView().findViewById<TextView>(ViewIds.tvSellCompare).setTextColor(resources.getColor(R.color.progress_color))
                    requireView().findViewById<TextView>(ViewIds.tvSellCompare).setText("+${(resp.totalProductSold ?: 0)}%")
                    TextUtils.leftDrawable(requireView().findViewById<TextView>(ViewIds.tvSellCompare), R.drawable.ic_statistics_positive, 24)
                } else {
                    requireView().findViewById<TextView>(ViewIds.tvSellCompare).setTextColor(resources.getColor(R.color.admin_red_color))
                    requireView().findViewById<TextView>(ViewIds.tvSellCompare).setText("${(resp.totalProductSold ?: 0)}%")
                    TextUtils.leftDrawable(requireView().findViewById<TextView>(ViewIds.tvSellCompare), R.drawable.ic_statistics_negative, 24)
                }
            }
        })

        mainViewModel.revenueError().observe(viewLifecycleOwner, {
            utils.showError(it)
        })
    }

    /**
     * Rebuilds the chart each time it is called: it installs a new CustomBarChartRender, replays
     * the Y animation, sums amounts per day and sets fresh data and axis styling, so later
     * responses fully replace earlier ones.
     */
    private fun setupBarChart(dataList: List<RespDateWiseRevenue.WeeklyCount>) {
        val barChartRenderer = CustomBarChartRender(requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek),
                requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).getAnimator(),
                requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).getViewPortHandler())

        // Corner radius handed to the custom renderer, which draws the bars instead of the chart's
        // default renderer.
        barChartRenderer.setRadius(8)

        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).setRenderer(barChartRenderer)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).animateY(500, Easing.EaseInOutCubic)

        // These uppercase keys must match the week strings in the response exactly; entries with
        // any other week value, or a null week (stored under ""), go into the map but are never
        // read into a bar.
        val xAxisTitle = arrayListOf("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT")
        val revenueMap = mutableMapOf<String, Float>()

        for (data in dataList) {
            // Entries for the same day are summed, so MON 500 and MON 300 give one Monday bar of
            // 800; a null amount adds 0.
            if (revenueMap.containsKey(data?.week ?: "")) {
                revenueMap[data?.week ?: ""] = revenueMap[data?.week ?: ""]!! + (data?.amount ?: 0).toFloat()
            }
            else {
                revenueMap[data?.week ?: ""] = (data?.amount ?: 0).toFloat()
            }
        }

        var arrayList:ArrayList<BarEntry> = ArrayList()

        for ((index, value) in xAxisTitle.withIndex()) {
            // Bars sit at 0.5, 1.5, … 6.5 so each falls midway between whole-number positions, and
            // together with setCenterAxisLabels and axisMinimum 0 each day label is centred under
            // its bar; a day with no entry gets a bar of 0.
            arrayList.add(BarEntry(index + .5f, revenueMap[value]?: 0F))
        }

        // Display labels, indexed by the same positions 0 to 6 as xAxisTitle, so the order of the
        // two lists must stay aligned.
        val label = arrayListOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
        val set: BarDataSet = BarDataSet(arrayList, "")
        val data = BarData(set)
        data.setValueTextSize(12f)

        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).setData(data)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).getDescription().setEnabled(false)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).setDragEnabled(true)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).setDrawBorders(false)

        val data1 = requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).getData()
        // Disables the highlighting of a bar when it is touched.
        data1.isHighlightEnabled = false

        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).setPinchZoom(true)

        // bar chart setup
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).setDrawGridBackground(false)
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).setDrawValueAboveBar(false)


        // A minimum and maximum visible range of 7 fixes the viewport to exactly the seven daily
        // bars.
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).setVisibleXRange(7f, 7f)

        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).setBorderColor(resources.getColor(R.color.border_color_chart))

        /*
     * Styling and custom BarChart axis (X) implementation :
     *       Start
     * */
        // custom x-axis labels
        val xAxis: XAxis = requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).getXAxis()
        xAxis.setValueFormatter(IndexAxisValueFormatter(label))
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        // A granularity of 1 stops the axis from placing labels at fractional steps, which would
        // repeat or skip day names from IndexAxisValueFormatter.
        xAxis.granularity = 1f
        xAxis.setGranularityEnabled(true)
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = label.size
        xAxis.axisMinimum = 0f
        // custom x-axis labels color
        xAxis.textColor = resources.getColor(R.color.text_color_chart)
        // custom x-axis labels grid lines/disable
        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        // custom x-axis grid lines color
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false)

        /*
     * Styling and custom ChartBar axis (X) implementation :
     *       End
     * */

        // disable value text(floating above each bar)
        for (setItem in requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).data.dataSets) {
            setItem.setDrawValues(false)
        }

        // disable right axis notations
        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).getAxisRight().setEnabled(false)

        // custom y-axis styling and implementation
        val yAxis: YAxis = requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).getAxisLeft()
        yAxis.setEnabled(true)
        // custom y-axis grid-lines color
        yAxis.gridColor = resources.getColor(R.color.border_color_chart)
        // custom y-axis grid lines/enable
        yAxis.setDrawGridLinesBehindData(true)
        yAxis.setDrawGridLines(true)
        // Leaves 10% of the axis range as space under the lowest value.
        yAxis.spaceBottom = 0.1f
        // custom y-axis labels color
        yAxis.textColor = resources.getColor(R.color.text_color_chart)
        // dashed grid lines, no left axis line
        yAxis.enableGridDashedLine(10f, 10f, 0f)
        yAxis.setDrawAxisLine(false)

        // hide the legend
        val legend: Legend = requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).getLegend()
        legend.setEnabled(false)

        // bar colour
        set.color = resources.getColor(R.color.mainblue)

        requireView().findViewById<BarChart>(ViewIds.barChartRevenueWeek).invalidate()
    }

    /**
     * Fixed sample week, used only when the response has no weekly entries; order does not matter
     * because setupBarChart looks amounts up by day key, and "THUR" does not match "THU", so
     * Thursday stays at 0.
     */
    private fun getWeekDummyData(): ArrayList<RespDateWiseRevenue.WeeklyCount> {
        var dataList = ArrayList<RespDateWiseRevenue.WeeklyCount>()

        dataList.add(RespDateWiseRevenue.WeeklyCount(week = "SUN", amount = 15000))
        dataList.add(RespDateWiseRevenue.WeeklyCount(week = "TUE", amount = 18000))
        dataList.add(RespDateWiseRevenue.WeeklyCount(week = "MON", amount = 500))
        dataList.add(RespDateWiseRevenue.WeeklyCount(week = "WED", amount = 20100))
        dataList.add(RespDateWiseRevenue.WeeklyCount(week = "FRI", amount = 5000))
        dataList.add(RespDateWiseRevenue.WeeklyCount(week = "THUR", amount = 0))
        dataList.add(RespDateWiseRevenue.WeeklyCount(week = "SAT", amount = 8000))

        return dataList
    }

    private fun setupRV(list: List<RespFetchStudentTransactionHistory.StudentHistory>) {
        // Sets a new layout manager and adapter on each response rather than updating an existing
        // adapter.
        requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).layoutManager = LinearLayoutManager(getContext())
        // If the fragment has no context, the adapter is set to null and the list shows nothing;
        // the EventListeners object overrides nothing, so no item callback is supplied.
        requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).adapter = context?.let {
            RecentTransactionAdpater(it, list, object : EventListeners {})
        }
    }

    private fun callFetchProductHistoryAPI() {
        val calendar: Calendar = Calendar.getInstance()
        // Moves one day forward for the end of the range; add() on DAY_OF_WEEK shifts the whole
        // date, rolling over the month and year as needed, and the current time of day is kept.
        calendar.add(Calendar.DAY_OF_WEEK, 1)
        val nextNdays = calendar.timeInMillis

        // Add days to current date using Calendar.add method.
        calendar.add(Calendar.DAY_OF_WEEK, -7)
        val currentDateTime = calendar.timeInMillis

        // Saved in the fields as well as passed on, because the "view all" button reuses them
        // later.
        start = currentDateTime.getUTCdate()
        end = nextNdays.getUTCdate()

        // All five requests share the same start and end, so totals, list, chart and comparisons
        // cover one period; their results come back through the observers registered in
        // onViewCreated.
        mainViewModel.fetchProductPurchaseTotals(start, end, false)
        mainViewModel.fetchTransactionHistory(start, end, false)
        mainViewModel.fetchDateWiseDataForChart(start, end)
        mainViewModel.fetchLastWeekRevenueAmount(start, end)
        mainViewModel.fetchLastWeekProductSold(start, end)
    }

    private fun callFetchMonthlyFeesApi() {
        // Each fee request takes the fixed period key "thisWeek" instead of explicit dates, so
        // start and end are not set here.
        mainViewModel.fetchTotalRevenue("thisWeek")
        mainViewModel.fetchRevenueFromStudent("thisWeek")
        mainViewModel.fetchTotalPendingRevenue("thisWeek")
        mainViewModel.fetchChartwiseRevenue("thisWeek")
        mainViewModel.fetchStudentFeesTransaction("thisWeek")
    }

    private fun callNotifyStudentsAPI() {
        // Takes no arguments; a response shows "Notification sent" through the
        // sendPushNotificationResponse observer.
        mainViewModel.sendPushNotificationForCart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called when the fragment itself is destroyed, not when only its view is destroyed, so a
        // view rebuilt from the back stack uses the same view-model requests.
        mainViewModel.disposeElements()
    }
}
