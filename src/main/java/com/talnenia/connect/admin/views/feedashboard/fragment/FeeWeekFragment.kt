/*
 * Shows one week of fee figures: total revenue, pending fees, the latest transactions and a Sun to
 * Sat bar chart of amounts. onViewCreated sends each fetch request to the shared
 * FeeDashboardViewModel with the range "thisWeek" and then observes that view model's streams, so
 * each response fills its own view when it arrives. Chart responses go through setupBarChart,
 * which rebuilds the whole chart on every call. The transaction list goes through setupRV. Errors,
 * the loading flag and the notify result come on further observed streams, and the view model's
 * elements are disposed when the fragment is destroyed.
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
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.feedashboard.activity.LatestTransactionListActivity
import com.talnenia.connect.admin.views.feedashboard.adapter.LatestTransactionsAdapter
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

class FeeWeekFragment : Fragment() {

    /**
     * Resolved lazily through Koin on first use; every request and every observed stream below
     * goes through this one instance.
     */
    private val feeDashboardViewModel: FeeDashboardViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_week_fee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The requests are sent before the observers below are attached. Those observers are tied
        // to viewLifecycleOwner, so they stop once the view is destroyed, and a recreated view
        // sends the requests again and registers a fresh set.
        callFetchTotalRevenueAPI()
        callFetchPendingFeesAPI()
        callFetchLatestTransactionsAPI()
        callFetchChartData()

        // Draws an empty week at once, every day at 0, so no figures show before the chart
        // response arrives.
        setupBarChart(listOf())

        // Only a tap sends the notify request; its outcome comes back through
        // notifyPendingFeeStudentsResponse and is shown as a message.
        requireView().findViewById<TextView>(ViewIds.tvNotifyStudents).setOnClickListener {
            callNotifyStudentsAPI()
        }

        feeDashboardViewModel.feeError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }
        // The loader flag drives only the progress bar of the transactions section, not the
        // revenue, pending or chart views.
        feeDashboardViewModel.feeLoader.observe(viewLifecycleOwner) {
            if (it) {
                ViewUtils.show(requireView().findViewById<ProgressBar>(ViewIds.pbTransactions))
            } else {
                ViewUtils.hide(requireView().findViewById<ProgressBar>(ViewIds.pbTransactions))
            }
        }

        // A null total shows as a formatted 0.0 instead of leaving the previous text in place.
        feeDashboardViewModel.fetchTotalRevenueResponse().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(ViewIds.tvTotalRevenue).text =
                TextUtils.getIndianCurrencyFormat(it.totalRevenue ?: 0.0)
        }

        feeDashboardViewModel.fetchPendingFeesResponse().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(ViewIds.tvPendingFees).text =
                TextUtils.getIndianCurrencyFormat(it.totalPendingFees ?: 0.0)
        }

        // A null message is shown as an empty string.
        feeDashboardViewModel.notifyPendingFeeStudentsResponse().observe(viewLifecycleOwner) {
            utils.showMessage(it.message ?: "")
        }

        // A null list counts as empty, so setupRV switches to the no-item layout.
        feeDashboardViewModel.fetchFeeTransactionsResponse().observe(viewLifecycleOwner) {
            setupRV(it.latestTransactions ?: listOf())
        }

        // There are three cases. A null rangedData changes nothing, so the chart keeps what it
        // last drew, which is at first the all-zero week. An empty list hides the chart title and
        // container and draws the placeholder week. Any other list shows both and draws the data.
        feeDashboardViewModel.fetchFeeTransChartResponse().observe(viewLifecycleOwner) {
            val rangedData = it.rangedData
            if (rangedData != null) {
                if (rangedData.isEmpty()) {
                    ViewUtils.hide(requireView().findViewById<TextView>(ViewIds.textView7))
                    ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llChart))
                    setupBarChart(getWeekDummyData())
                } else {
                    ViewUtils.show(requireView().findViewById<TextView>(ViewIds.textView7))
                    ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llChart))
                    setupBarChart(rangedData)
                }
            }
        }
    }

    private fun callFetchTotalRevenueAPI() {
        feeDashboardViewModel.getTotalFeeRevenue("thisWeek")
    }

    private fun callFetchPendingFeesAPI() {
        feeDashboardViewModel.getPendingFees("thisWeek")
    }

    private fun callNotifyStudentsAPI() {
        feeDashboardViewModel.notifyPendingFeeStudents("thisWeek")
    }

    /**
     * Uses the same "thisWeek" range that the view-all screen later receives through its intent
     * extra, with 4 as the second argument.
     */
    private fun callFetchLatestTransactionsAPI() {
        feeDashboardViewModel.getFeeTransactions(
            "thisWeek",
            4
        )
    }

    private fun callFetchChartData(){
        feeDashboardViewModel.getFeeTransactionChart("thisWeek")
    }

    /**
     * Rebuilds the recent-transactions section from the given list; empty input shows the no-item
     * layout and hides the list and the view-all button.
     */
    private fun setupRV(list: List<RespFetchFeeTransactions.LatestTransaction>) {
        if (list.isEmpty()) {
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llNoItemError))
            ViewUtils.hide(requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions))
            ViewUtils.hide(requireView().findViewById<MaterialButton>(ViewIds.btnViewAll))
        } else {
            // The click listener is set again on every non-empty response and replaces the
            // previous one. It opens the full list screen with the range passed as "date_range".
            ViewUtils.show(requireView().findViewById<MaterialButton>(ViewIds.btnViewAll))
            requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).setOnClickListener {
                val intent = Intent(context, LatestTransactionListActivity::class.java)
                intent.putExtra("date_range", "thisWeek")
                startActivity(intent)
            }
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llNoItemError))
            ViewUtils.show(requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions))
            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).layoutManager =
                LinearLayoutManager(context)
            // A new layout manager and adapter are made for each response. If the fragment has no
            // context, the let yields null and the list is left without an adapter.
            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).adapter =
                context?.let { ctx ->
                    LatestTransactionsAdapter(
                        ctx,
                        list,
                        object : EventListeners {}
                    )
                }
        }
    }

    /**
     * Replaces the renderer, data and styling of barChartFeeWeek each time, so it can run many
     * times: once with an empty list at start, then once for each chart response. The Y animation
     * also restarts on each call.
     */
    private fun setupBarChart(dataList: List<RespFetchFeeTransChart.RangedData?>) {
        // Custom renderer with rounded bar corners
        val cornerRadius = 8
        // The renderer is built from the chart's own animator and viewport handler, so it draws
        // with the chart's animation progress and bounds.
        val customRenderer = CustomBarChartRender(
            requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek),
            requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).animator,
            requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).viewPortHandler
        )
        customRenderer.setRadius(cornerRadius)
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).renderer = customRenderer

        // Animate the y-axis
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek)
            .animateY(500, Easing.EaseInOutCubic)

        // X-axis labels for a week
        val daysOfWeek =
            arrayListOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

        // One bar per day, taken from the given data
        val data1 = ArrayList<BarEntry>()

        // dataList is read by index in Sun to Sat order. Entries after the seventh are ignored,
        // and a missing or null entry or a null y draws a zero-height bar.
        for (i in daysOfWeek.indices) {
            // x is shifted by half a unit so each bar sits in the middle of its one-unit slot. For
            // example, Wed at index 3 is drawn at x = 3.5, between ticks 3 and 4, where its
            // centred label falls. A y of 1250.0 gives a bar 1250f high.
            data1.add(
                BarEntry(
                    i + 0.5f,
                    dataList.getOrNull(i)?.y?.toFloat() ?: 0f
                )
            )
        }

        val set1 = BarDataSet(data1, "")
        val dataSets = arrayOf<IBarDataSet>(set1)
        val data = BarData(*dataSets)

        // Set data text size
        data.setValueTextSize(12f)
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).data = data

        // Customize the bar chart
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).description.isEnabled = false
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).isDragEnabled = true
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).setDrawBorders(false)
        // Reads back the data assigned above, so it must stay after that assignment.
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).data.isHighlightEnabled =
            false
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).setPinchZoom(true)
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).setDrawGridBackground(false)
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).setDrawValueAboveBar(false)
        // Setting both the minimum and the maximum visible range to 7 units, one per day, keeps
        // the whole week on screen even though drag and pinch zoom are enabled.
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek)
            .setVisibleXRange(daysOfWeek.size.toFloat(), daysOfWeek.size.toFloat())
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek)
            .setBorderColor(resources.getColor(R.color.border_color_chart))

        // Customize X-axis
        val xAxis = requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).xAxis
        // The formatter maps axis values 0 to 6 to the labels by index. With granularity 1 and
        // labelCount 7, each integer step gets one label, and centring moves each label half a
        // step right so it sits under its bar.
        xAxis.valueFormatter = IndexAxisValueFormatter(daysOfWeek)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = daysOfWeek.size // Show all labels for the days of the week
        // Starting at 0 makes Sun's slot run from 0 to 1, so its bar at 0.5 lines up with the
        // first label.
        xAxis.axisMinimum = 0f
        xAxis.textColor = resources.getColor(R.color.text_color_chart)

        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false)

        // Disable value labels
        for (dataSet in requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).data.dataSets) {
            // Value labels are switched off for each data set once the data is in place, so no
            // amounts are printed on the bars.
            dataSet.setDrawValues(false)
        }

        // Disable the right Y-axis
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).axisRight.isEnabled = false

        // Customize left Y-axis
        val leftAxis = requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).axisLeft
        leftAxis.isEnabled = true
        leftAxis.gridColor = resources.getColor(R.color.border_color_chart)
        leftAxis.setDrawGridLinesBehindData(true)
        leftAxis.setDrawGridLines(true)
        leftAxis.spaceBottom = 0.1f
        leftAxis.textColor = resources.getColor(R.color.text_color_chart)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setDrawAxisLine(false)
        // A zero floor keeps zero-height bars, such as those drawn for missing days, on the
        // baseline instead of letting the axis start below them.
        leftAxis.axisMinimum = 0f

        // Disable the legend
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).legend.isEnabled = false

        // Set bar colors
        set1.color = resources.getColor(R.color.mainblue)

        // Invalidate the chart
        requireView().findViewById<BarChart>(ViewIds.barChartFeeWeek).invalidate()
    }


    /**
     * Placeholder values in the same Sun to Sat order as the axis labels, one for each bar
     * setupBarChart draws.
     */
    private fun getWeekDummyData(): java.util.ArrayList<RespFetchFeeTransChart.RangedData?> {
        // setupBarChart places entries by their position in this list, not by their day text, so
        // the order here must stay Sun to Sat.
        val data = java.util.ArrayList<RespFetchFeeTransChart.RangedData?>()
        data.add(RespFetchFeeTransChart.RangedData("Sun", 10.0))
        data.add(RespFetchFeeTransChart.RangedData("Mon", 20.0))
        data.add(RespFetchFeeTransChart.RangedData("Tue", 30.8))
        data.add(RespFetchFeeTransChart.RangedData("Wed", 40.0))
        data.add(RespFetchFeeTransChart.RangedData("Thu", 50.0))
        data.add(RespFetchFeeTransChart.RangedData("Fri", 60.0))
        data.add(RespFetchFeeTransChart.RangedData("Sat", 70.0))
        return data
    }

    /**
     * Runs when the fragment itself is destroyed, not only its view, so the view model's elements
     * are disposed once per fragment instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        feeDashboardViewModel.disposeElements()
    }
}
