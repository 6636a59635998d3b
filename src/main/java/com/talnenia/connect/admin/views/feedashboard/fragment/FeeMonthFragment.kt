/*
 * Shows this month's fee figures: total revenue, pending fees, a short list of the latest
 * transactions and a per-day bar chart of collections. onViewCreated sends each request through
 * FeeDashboardViewModel with the range "thisMonth", then observes that view model's result streams
 * and writes each result into the layout. Chart results are summed per day of the month by
 * setupBarChart. The notify action sends one more request and shows the returned message. Errors
 * and a loading flag from the same view model drive an error message and a progress bar, and
 * onDestroy disposes the view model's elements.
 */
package com.talnenia.connect.admin.views.feedashboard.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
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
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart.RangedData
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions.LatestTransaction
import com.talnenia.connect.admin.views.feedashboard.activity.LatestTransactionListActivity
import com.talnenia.connect.admin.views.feedashboard.adapter.LatestTransactionsAdapter
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils.hide
import com.talnenia.connect.utils.ViewUtils.show
import com.talnenia.connect.utils.getMonthName
import com.talnenia.connect.utils.getYear
import java.util.Calendar
import org.koin.android.ext.android.inject

class FeeMonthFragment : Fragment() {

    /**
     * Injected by Koin. Every request and every observed result in this fragment passes through
     * this one view model.
     */
    private val feeDashboardViewModel: FeeDashboardViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_month_fee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The requests are sent before the observers below are attached. The results are still
        // shown because each observe call registers against whatever the view model exposes at
        // that time.
        callFetchTotalRevenueAPI()
        callFetchPendingFeesAPI()
        callFetchLatestTransactionsAPI()
        callFetchChartData()
        // An empty chart, with every day at 0, is drawn at once so no figures are shown before the
        // chart request returns.
        setupBarChart(emptyList())

        view.findViewById<TextView>(ViewIds.tvNotifyStudents).setOnClickListener {
            callNotifyStudentsAPI()
        }

        // All observers are bound to viewLifecycleOwner, so they follow the view's lifecycle
        // rather than the fragment's.
        feeDashboardViewModel.feeError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }

        // The shared loader flag only toggles pbTransactions, even while the revenue, pending-fee
        // or chart requests are running.
        feeDashboardViewModel.feeLoader.observe(viewLifecycleOwner) {
            if (it) {
                view.findViewById<ProgressBar>(ViewIds.pbTransactions).show()
            } else {
                view.findViewById<ProgressBar>(ViewIds.pbTransactions).hide()
            }
        }

        // A null total is formatted as 0.0 rather than leaving the previous text in place.
        feeDashboardViewModel.fetchTotalRevenueResponse().observe(viewLifecycleOwner) {
            view.findViewById<TextView>(ViewIds.tvTotalRevenue).text =
                TextUtils.getIndianCurrencyFormat(it.totalRevenue ?: 0.0)
        }
        feeDashboardViewModel.fetchPendingFeesResponse().observe(viewLifecycleOwner) {
            view.findViewById<TextView>(ViewIds.tvPendingFees).text =
                TextUtils.getIndianCurrencyFormat(it.totalPendingFees ?: 0.0)
        }
        // A null message is shown as an empty string.
        feeDashboardViewModel.notifyPendingFeeStudentsResponse().observe(viewLifecycleOwner) {
            utils.showMessage(it.message ?: "")
        }
        feeDashboardViewModel.fetchFeeTransactionsResponse().observe(viewLifecycleOwner) { response ->
            setupRV(response.latestTransactions ?: emptyList())
        }
        // If rangedData is null, nothing here runs and the all-zero chart drawn earlier stays. An
        // empty list hides the chart heading and container, while a non-empty list shows them and
        // redraws with the real data.
        feeDashboardViewModel.fetchFeeTransChartResponse().observe(viewLifecycleOwner) {
            it.rangedData?.let { rangedData ->
                if (rangedData.isEmpty()) {
                    view.findViewById<TextView>(ViewIds.textView7).hide()
                    view.findViewById<LinearLayout>(ViewIds.llChart).hide()
                    // The chart is still filled from getMonthDummyData, but its container has just
                    // been hidden.
                    setupBarChart(getMonthDummyData())
                } else {
                    view.findViewById<TextView>(ViewIds.textView7).show()
                    view.findViewById<LinearLayout>(ViewIds.llChart).show()
                    setupBarChart(rangedData)
                }
            }
        }
    }

    private fun callFetchTotalRevenueAPI() {
        feeDashboardViewModel.getTotalFeeRevenue("thisMonth")
    }

    private fun callFetchPendingFeesAPI() {
        feeDashboardViewModel.getPendingFees("thisMonth")
    }

    private fun callNotifyStudentsAPI() {
        feeDashboardViewModel.notifyPendingFeeStudents("thisMonth")
    }

    private fun callFetchLatestTransactionsAPI() {
        // Passes 4 to the view model together with the range.
        feeDashboardViewModel.getFeeTransactions("thisMonth", 4)
    }

    private fun callFetchChartData() {
        feeDashboardViewModel.getFeeTransactionChart("thisMonth")
    }

    /**
     * Switches between the empty-state layout and the list. The "view all" button is shown only
     * when there is at least one transaction.
     */
    private fun setupRV(list: List<LatestTransaction>) {
        if (list.isEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).show()
            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).hide()
            requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).hide()
        } else {
            requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).show()
            requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).setOnClickListener {
                val intent = Intent(context, LatestTransactionListActivity::class.java)
                intent.putExtra("date_range", "thisMonth")
                startActivity(intent)
            }
            requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).hide()
            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).show()
            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions)
                .apply {
                    layoutManager = LinearLayoutManager(this@FeeMonthFragment.context)
                    // If the fragment has no context at this point, the adapter is set to null and
                    // the list stays blank.
                    adapter = this@FeeMonthFragment.context?.let {
                        LatestTransactionsAdapter(
                            it,
                            list,
                            LatestTransactionEventListeners(
                                list,
                                this@FeeMonthFragment
                            )
                        )
                    }
                }
        }
    }

    /**
     * Draws one bar per day of the current month and sums the amounts per day. Days with no data
     * get a height of 0. It runs once with an empty list when the view is created and again for
     * each chart response, and each run replaces the renderer and replays the 500 ms animation.
     */
    private fun setupBarChart(dataList: List<RangedData?>) {

        val barChart = requireView().findViewById<BarChart>(ViewIds.barChartFeeMonth)
        val renderer =
            CustomBarChartRender(barChart, barChart.animator, barChart.viewPortHandler)
        renderer.setRadius(8)
        barChart.renderer = renderer
        barChart.animateY(500, Easing.EaseInOutCubic)

        val labelList: ArrayList<String>
        var lastVisibleIndex: Int
        val currentMonth = getMonthName(System.currentTimeMillis())

        // Day labels and day count of the current month
        when (currentMonth) {
            "Jan",
            "Mar",
            "May",
            "Jul",
            "Aug",
            "Oct",
            "Dec" -> {
                labelList = arrayListOf(
                    "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
                    "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
                    "28", "29", "30", "31"
                )
                lastVisibleIndex = 31
            }
            "Apr",
            "Jun",
            "Sep",
            "Nov" -> {
                labelList = arrayListOf(
                    "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
                    "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
                    "28", "29", "30"
                )
                lastVisibleIndex = 30
            }
            else -> {
                // February has 29 days when the year has more than 365 days
                val year = getYear(System.currentTimeMillis())
                // Setting YEAR on a Calendar and asking for the largest DAY_OF_YEAR gives 366 in a
                // leap year and 365 otherwise.
                if (Calendar.getInstance().apply { set(Calendar.YEAR, year.toInt()) }
                        .getActualMaximum(Calendar.DAY_OF_YEAR) > 365) {
                    labelList = arrayListOf(
                        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
                        "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
                        "28", "29"
                    )
                    lastVisibleIndex = 29
                } else {
                    labelList = arrayListOf(
                        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
                        "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
                        "28"
                    )
                    lastVisibleIndex = 28
                }
            }
        }

        // Only the day part of each x label is used. For example, "5 Dec" with 40000.0 and "5 Dec"
        // with 1000.0 both become key "5" with 41000.0. The month part is dropped, so days are
        // matched against the current month's labels whatever month the data names.
        val modifiedList = mutableMapOf<String?, Float?>()
        dataList.forEach {
            val day = it?.x?.substringBefore(" ")
            val value = it?.y ?: 0.0
            if (modifiedList.containsKey(day)) {
                modifiedList.put(
                    day ?: "",
                    modifiedList[day]?.plus(value)?.toFloat()
                )
            } else {
                modifiedList.put(day ?: "", value.toFloat())
            }
        }

        val barEntries: ArrayList<BarEntry> = ArrayList()

        // Bars sit at i + 0.5, halfway between axis units. In a 30-day month that means 30 bars
        // from 0.5 to 29.5. Keys such as "31" that are not in labelList are never read, so their
        // amounts are not drawn.
        for (i in 0 until labelList.size) {
            val barEntry = BarEntry(i + 0.5f, modifiedList[labelList[i]]?.toFloat() ?: 0f)
            barEntries.add(barEntry)
        }

        // Labels every third day (1, 4, 7 … 28, and 31 in long months), with blanks in between.
        // The size must equal labelList's, because the formatter maps the axis index to this list.
        val horizontalLabels = when (currentMonth) {
            "Jan",
            "Mar",
            "May",
            "Jul",
            "Aug",
            "Oct",
            "Dec" -> {
                arrayListOf(
                    "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "", "", "16", "",
                    "", "19", "", "", "22", "", "", "25", "", "", "28", "", "", "31"
                )
            }
            "Apr",
            "Jun",
            "Sep",
            "Nov" -> {
                arrayListOf(
                    "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "", "", "16", "",
                    "", "19", "", "", "22", "", "", "25", "", "", "28", "", ""
                )
            }
            else -> {
                val year = getYear(System.currentTimeMillis())
                // Repeats the leap-year test from the first when. Both tests must give the same
                // answer, or the label count will differ from the bar count.
                if (Calendar.getInstance().apply { set(Calendar.YEAR, year.toInt()) }
                        .getActualMaximum(Calendar.DAY_OF_YEAR) > 365) {
                    arrayListOf(
                        "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "", "", "16", "",
                        "", "19", "", "", "22", "", "", "25", "", "", "28", ""
                    )
                } else {
                    arrayListOf(
                        "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "", "", "16", "",
                        "", "19", "", "", "22", "", "", "25", "", "", "28"
                    )
                }
            }
        }

        val barDataSet = BarDataSet(barEntries, "")
        val data = BarData(barDataSet).apply {
            setValueTextSize(12f)
        }
        barChart.data = data

        val xAxis: XAxis = barChart.xAxis

        barChart.apply {
            description.isEnabled = false
            isDragEnabled = true
            setDrawBorders(false)
            data.isHighlightEnabled = false
            setPinchZoom(true)
            setDrawGridBackground(false)
            setDrawValueAboveBar(false)
            // Setting the minimum and maximum visible span to the day count fixes the view at
            // exactly one month. With axisMinimum 0, the bars from 0.5 to n − 0.5 all fit.
            setVisibleXRange(lastVisibleIndex.toFloat(), lastVisibleIndex.toFloat())
            setBorderColor(this@FeeMonthFragment.resources.getColor(R.color.border_color_chart))
        }

        xAxis.apply {
            // IndexAxisValueFormatter looks up the label by the axis value's index. Centred labels
            // line each one up with its bar at i + 0.5.
            valueFormatter = IndexAxisValueFormatter(horizontalLabels)
            position = XAxis.XAxisPosition.BOTTOM

            granularity = 1f
            isGranularityEnabled = true
            setCenterAxisLabels(true)
            labelCount = horizontalLabels.size
            axisMinimum = 0f
            textColor = resources.getColor(R.color.text_color_chart)
            setDrawGridLines(false)
            setDrawGridLinesBehindData(false)
            gridColor = resources.getColor(R.color.revenue_bar_chart_color)
            setDrawAxisLine(false)
        }

        // Bar value labels are turned off, so setValueTextSize above has no visible effect.
        barChart.data.dataSets.forEach {
            it.setDrawValues(false)
        }

        barChart.axisRight.isEnabled = false
        // Both axisMinimum 0 and spaceBottom are set on the left axis, which keeps the bars
        // starting at zero.
        barChart.axisLeft.apply {
            isEnabled = true
            gridColor = resources.getColor(R.color.border_color_chart)
            setDrawGridLinesBehindData(true)
            setDrawGridLines(true)
            spaceBottom = 0.1f
            textColor = resources.getColor(R.color.text_color_chart)
            enableGridDashedLine(10f, 10f, 0f)
            setDrawAxisLine(false)
            axisMinimum = 0f
        }

        barChart.legend.isEnabled = false
        barDataSet.color = resources.getColor(R.color.mainblue)
        barChart.invalidate()
    }

    /**
     * Eleven fixed entries labelled in December. setupBarChart reads only their day numbers, so
     * they land on days 5 to 30 of whatever month is current.
     */
    private fun getMonthDummyData(): ArrayList<RangedData> {

        val modifiedList = arrayListOf<RangedData>()
        modifiedList.add(RangedData("5 Dec", 40000.00))
        modifiedList.add(RangedData("8 Dec", 10000.00))
        modifiedList.add(RangedData("9 Dec", 5000.00))
        modifiedList.add(RangedData("10 Dec", 6000.00))
        modifiedList.add(RangedData("11 Dec", 5000.00))
        modifiedList.add(RangedData("12 Dec", 5000.00))
        modifiedList.add(RangedData("13 Dec", 6000.00))
        modifiedList.add(RangedData("16 Dec", 2090.00))
        modifiedList.add(RangedData("17 Dec", 2000.00))
        modifiedList.add(RangedData("29 Dec", 15442.50))
        modifiedList.add(RangedData("30 Dec", 1000.00))
        return modifiedList
    }

    /**
     * Runs when the fragment itself is destroyed, not when its view is, so elements are released
     * only once the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        feeDashboardViewModel.disposeElements()
    }
}
