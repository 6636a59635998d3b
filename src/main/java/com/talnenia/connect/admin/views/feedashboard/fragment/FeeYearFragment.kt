/*
 * Shows a yearly fee dashboard. On view creation it asks the injected view model for total
 * revenue, pending fees, the latest transactions and monthly chart data, all for the "thisYear"
 * range. It then renders each answer when the matching LiveData emits: amounts go into text fields
 * in currency format, transactions go to a RecyclerView or an empty-state block, and setupBarChart
 * rebuilds the chart from scratch on every emission. All views are found through requireView(), so
 * they are reached only while the view exists, which is why every observer is bound to
 * viewLifecycleOwner.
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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.views.feedashboard.activity.LatestTransactionListActivity
import com.talnenia.connect.admin.views.feedashboard.adapter.LatestTransactionsAdapter
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

/**
 * Keeps no view references as fields: every view is looked up again with findViewById on each use,
 * so a recreated view is always the one touched.
 */
class FeeYearFragment : Fragment() {

    /**
     * Both are resolved lazily by Koin on first access rather than through the fragment's
     * ViewModel store, so the view model's lifetime follows its Koin definition; onDestroy calls
     * disposeElements on it.
     */
    private val feeDashboardViewModel by inject<FeeDashboardViewModel>()
    private val utils by inject<Utils>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_year_fee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These calls only start the requests. Their results come back solely through the response
        // LiveData observed further down in this method.
        callFetchTotalRevenueAPI()
        callFetchPendingFeesAPI()
        callFetchLatestTransactionsAPI()
        // Right after the requests, the chart is drawn once with an empty list, so all twelve
        // months show 0 until the chart response arrives.
        callFetchChartData()

        //Setup the Bar Chart
        setupBarChart(listOf())

        // Each tap sends another notify request for the same yearly range. The reply is shown by
        // the notify observer below, as an empty message when the server's message is null.
        requireView().findViewById<TextView>(ViewIds.tvNotifyStudents).setOnClickListener {
            callNotifyStudentsAPI()
        }

        // Errors the view model posts on feeError are passed to utils.showError as they arrive.
        feeDashboardViewModel.feeError.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            utils.showError(it)
        })

        // pbTransactions follows the feeLoader flag: true shows it and false hides it.
        feeDashboardViewModel.feeLoader.observe(viewLifecycleOwner, {
            if (it) {
                ViewUtils.show(requireView().findViewById<ProgressBar>(ViewIds.pbTransactions))
            } else {
                ViewUtils.hide(requireView().findViewById<ProgressBar>(ViewIds.pbTransactions))
            }
        })

        //Total Revenue Generated Response
        feeDashboardViewModel.fetchTotalRevenueResponse()
            .observe(viewLifecycleOwner) { itFetchTotalRevenue ->
                requireView().findViewById<TextView>(ViewIds.tvTotalRevenue).text =
                    TextUtils.getIndianCurrencyFormat(itFetchTotalRevenue.totalRevenue ?: 0.0)
            }

        //Total Pending Fees Generated Response
        feeDashboardViewModel.fetchPendingFeesResponse()
            .observe(viewLifecycleOwner) { itFetchPendingFees ->
                requireView().findViewById<TextView>(ViewIds.tvPendingFees).text =
                    TextUtils.getIndianCurrencyFormat(itFetchPendingFees.totalPendingFees ?: 0.0)
            }

        //Notify Pending Fee Students Response
        feeDashboardViewModel.notifyPendingFeeStudentsResponse()
            .observe(viewLifecycleOwner) { itNotifyPendingFeeStudentResponse ->
                utils.showMessage(itNotifyPendingFeeStudentResponse.message ?: "")
            }

        //Fetch Fee Transactions Response
        feeDashboardViewModel.fetchFeeTransactionsResponse()
            .observe(viewLifecycleOwner) { itFetchFeeTransactionsResponse ->
                setupRV(itFetchFeeTransactionsResponse.latestTransactions ?: listOf())
            }

        //Fetch Fee Transaction Chart Response
        feeDashboardViewModel.fetchFeeTransChartResponse()
            .observe(viewLifecycleOwner) { itFetchFeeTransChartResponse ->
                val rangedData = itFetchFeeTransChartResponse.rangedData
                // A null rangedData leaves the chart as it was, which is the all-zero series drawn
                // at view creation. An empty list hides the chart block but still redraws it with
                // the sample series.
                if (rangedData != null) {
                    if (rangedData.isEmpty()) {
                        ViewUtils.hide(requireView().findViewById<TextView>(ViewIds.textView7))
                        ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llChart))
                        setupBarChart(getYearDummyData())
                    } else {
                        // Showing both views again is needed because an earlier empty response may
                        // have hidden them.
                        ViewUtils.show(requireView().findViewById<TextView>(ViewIds.textView7))
                        ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llChart))
                        // The server list is read by index, one entry per month. Months past its
                        // end plot as 0.
                        setupBarChart(rangedData)
                    }
                }
            }

    }

    /**
     * Every request in this group passes the same "thisYear" key, so all dashboard figures cover
     * one range.
     */
    private fun callFetchTotalRevenueAPI() {
        feeDashboardViewModel.getTotalFeeRevenue("thisYear")
    }

    private fun callFetchPendingFeesAPI() {
        feeDashboardViewModel.getPendingFees("thisYear")
    }

    private fun callNotifyStudentsAPI() {
        feeDashboardViewModel.notifyPendingFeeStudents("thisYear")
    }

    private fun callFetchLatestTransactionsAPI() {
        // The same "thisYear" key is later passed to the full transaction list through the
        // "date_range" extra in setupRV.
        feeDashboardViewModel.getFeeTransactions(
            "thisYear",
            4
        )
    }

    private fun callFetchChartData() {
        feeDashboardViewModel.getFeeTransactionChart("thisYear")
    }

    /**
     * Runs on each transactions emission. Each branch sets the visibility of all three views, the
     * empty block, the list and the view-all button, so either state fully replaces the other.
     */
    private fun setupRV(latestTransactions: List<RespFetchFeeTransactions.LatestTransaction>) {
        if(latestTransactions.isEmpty()) {
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llNoItemError))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions))
            ViewUtils.hide(requireView().findViewById<MaterialButton>(ViewIds.btnViewAll))
        } else {
            ViewUtils.show(requireView().findViewById<MaterialButton>(ViewIds.btnViewAll))

            // setOnClickListener replaces any earlier listener, so repeated emissions never stack
            // handlers on the button.
            requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).setOnClickListener {
                startActivity(
                    Intent(context, LatestTransactionListActivity::class.java).putExtra(
                        "date_range", "thisYear"
                    )
                )
            }

            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llNoItemError))
            ViewUtils.show(requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions))
            // A new layout manager and adapter are built on every emission instead of updating the
            // previous adapter with new data.
            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).layoutManager =
                LinearLayoutManager(context)
            // If context is null, the let yields null, so the adapter is set to null and the list
            // shows nothing.
            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).adapter =
                context?.let {
                    LatestTransactionsAdapter(
                        it, latestTransactions, LatestTransactionListener(latestTransactions, this)
                    )
                }
        }
    }

    /**
     * Draws one bar per month from dataList[0] to dataList[11], with index i meaning month i. A
     * missing or null entry, or a null y, plots as 0.
     */
    private fun setupBarChart(dataList: List<RespFetchFeeTransChart.RangedData?>) {

        //Customizing Bar Chart to Support Rounded Corners

        val renderer = CustomBarChartRender(
            requireView().findViewById<BarChart>(ViewIds.barChartFeeYear),
            requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).animator,
            requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).viewPortHandler
        )
        // A fresh renderer with corner radius 8 is built and installed on each call, before the
        // new data is attached.
        renderer.setRadius(8)
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).renderer = renderer

        //add animation
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear)
            .animateY(500, Easing.EaseInOutCubic)

        val months = arrayListOf(
            "Jan",
            "Feb",
            "Mar",
            "Apr",
            "May",
            "Jun",
            "Jul",
            "Aug",
            "Sep",
            "Oct",
            "Nov",
            "Dec"
        )

        val yAxisValue = ArrayList<BarEntry>()

        for (i in 0 until months.size) {
            // Bars sit at i + 0.5, so each one fills the middle of slot i, where centered labels
            // are drawn. For example, i = 3 gives x = 3.5, the bar placed under "Apr".
            val xAxisValue = i + 0.5f
            // getOrNull makes the loop read exactly twelve positions. A list of 3 entries leaves
            // Apr through Dec at 0, and a list of 15 entries never reads its last 3.
            yAxisValue.add(BarEntry(xAxisValue, (dataList.getOrNull(i)?.y?.toFloat() ?: 0f)))
        }

        // The label is empty because the legend is disabled further down.
        val set1 = BarDataSet(yAxisValue, "")

        val dataSets: ArrayList<IBarDataSet> = ArrayList()
        dataSets.add(set1)

        val data = BarData(dataSets)

        data.setValueTextSize(12f)

        // The data is attached before the styling below. setDrawValues and the bar color are then
        // applied to the attached set, and the final invalidate redraws with them.
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).data = data

        //customize chart
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).description.isEnabled =
            false
        //setting drag
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).isDragEnabled = true
        //remove border
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).setDrawBorders(false)

        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).data.isHighlightEnabled = false
        //enable pinch zoom
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).setPinchZoom(true)
        //disable background grid
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).setDrawGridBackground(false)
        //disable values
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).setDrawValueAboveBar(false)

        //Set Visible Range
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).setVisibleXRange(12f, 12f)

        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear)
            .setBorderColor(resources.getColor(R.color.border_color_chart))

        // labelCount matches the twelve month names, and axisMinimum 0 anchors the first slot at
        // 0. Together with the 12-unit visible range set above, all months fit on screen while
        // drag and pinch zoom stay enabled.
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).xAxis.apply {
            valueFormatter = IndexAxisValueFormatter(months)
            position = XAxis.XAxisPosition.BOTTOM
            granularity = 1f
            isGranularityEnabled = true
            setCenterAxisLabels(true)
            labelCount = months.size
            axisMinimum = 0f
            textColor = resources.getColor(R.color.text_color_chart)
            setDrawGridLines(false)
            setDrawGridLinesBehindData(false)
            gridColor = resources.getColor(R.color.revenue_bar_chart_color)
            setDrawAxisLine(false)
        }

        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).data.dataSets.forEach {
            it.setDrawValues(false)
        }

        //hide right y axis
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).axisRight.isEnabled = false

        // axisMinimum 0 makes bars rise from a zero baseline even when every value is 0, as on the
        // first empty draw. The grid is dashed 10 on and 10 off.
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).axisLeft.apply {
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

        //Remove Legend
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).legend.isEnabled = false

        //Set Color
        set1.color = resources.getColor(R.color.mainblue)

        // Forces a redraw so every setting applied after the data was attached takes effect.
        requireView().findViewById<BarChart>(ViewIds.barChartFeeYear).invalidate()
    }

    /**
     * Gives twelve entries in month order, so index i again means month i in setupBarChart. In
     * this fragment it is used only when the server sends an empty list.
     */
    private fun getYearDummyData() : ArrayList<RespFetchFeeTransChart.RangedData> {
        val dummyData = arrayListOf<RespFetchFeeTransChart.RangedData>()

        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Jan",
            50.0
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Feb",
            0.0
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Mar",
            12.8
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Apr",
            100.0
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "May",
        50.0
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Jun",
            50.0
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Jul",
            210.0
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Aug",
            150.0
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Sep",
            50.0
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Oct",
            10.0
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Nov",
            80.0
        ))
        dummyData.add(RespFetchFeeTransChart.RangedData(
            "Dec",
            125.5
        ))

        return dummyData
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs when the fragment itself is destroyed, not its view, so the view-bound observers
        // have already been removed by then.
        feeDashboardViewModel.disposeElements()
    }
}
