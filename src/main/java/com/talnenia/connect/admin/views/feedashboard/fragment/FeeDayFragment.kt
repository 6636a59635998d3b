/*
 * Shows today's fee figures: total revenue, pending fees, the latest transactions and a six-bucket
 * bar chart. onViewCreated sends each request to the injected view model with the "today" range,
 * then observes that view model's LiveData and writes each result into the views as it arrives.
 * The observers are tied to viewLifecycleOwner, so they stop with the view. setupRV switches
 * between an empty-state panel and a transaction list. setupBarChart always maps its input onto
 * six labelled buckets. Errors and a loading flag come from the same view model, and onDestroy
 * asks it to dispose of its elements.
 */
package com.talnenia.connect.admin.views.feedashboard.fragment

import android.content.Context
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
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.utility.ItemClickEvent
import com.talnenia.connect.admin.views.feedashboard.activity.FeeTransactionDetailsActivity
import com.talnenia.connect.admin.views.feedashboard.activity.LatestTransactionListActivity
import com.talnenia.connect.admin.views.feedashboard.adapter.LatestTransactionsAdapter
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

class FeeDayFragment : Fragment() {

    /**
     * Koin resolves this lazily on first use. The requests below and the observers run on this one
     * instance, so the replies to the calls in onViewCreated come back through the LiveData
     * observed here.
     */
    private val feeDashboardViewModel: FeeDashboardViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(R.layout.fragment_day_fee, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The requests go out before any observer is attached. LiveData gives an observer the
        // latest value once it becomes active, so a reply that lands first is still shown.
        callFetchTotalRevenueAPI()
        callFetchPendingFeesAPI()
        callFetchLatestTransactionsAPI()
        callFetchChartData()

        // The chart is drawn empty, every bucket at 0, straight away. A later chart response
        // replaces it.
        setupBarChart(listOf())

        // Every tap sends a new notify request for "today". The reply message is shown by the
        // notifyPendingFeeStudentsResponse observer further down.
        requireView().findViewById<TextView>(ViewIds.tvNotifyStudents).setOnClickListener {
            callNotifyStudentsAPI()
        }

        feeDashboardViewModel.feeError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }

        // Only the progress bar over the transactions area follows this flag. The revenue, pending
        // and chart views have no loader of their own.
        feeDashboardViewModel.feeLoader.observe(viewLifecycleOwner) {
            if (it) {
                ViewUtils.show(requireView().findViewById(ViewIds.pbTransactions) as ProgressBar)
            } else {
                ViewUtils.hide(requireView().findViewById(ViewIds.pbTransactions) as ProgressBar)
            }
        }

        // A null total is shown as a formatted 0.0, so the field never stays blank once a reply
        // arrives.
        feeDashboardViewModel.fetchTotalRevenueResponse().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(ViewIds.tvTotalRevenue).text =
                TextUtils.getIndianCurrencyFormat(it.totalRevenue ?: 0.0)
        }

        feeDashboardViewModel.fetchPendingFeesResponse().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(ViewIds.tvPendingFees).text =
                TextUtils.getIndianCurrencyFormat(it.totalPendingFees ?: 0.0)
        }

        feeDashboardViewModel.notifyPendingFeeStudentsResponse().observe(viewLifecycleOwner) {
            utils.showMessage(it.message ?: "")
        }

        feeDashboardViewModel.fetchFeeTransactionsResponse().observe(viewLifecycleOwner) {
            // A null list counts as empty, so setupRV shows the empty-state panel instead of the
            // list.
            setupRV(it.latestTransactions ?: listOf())
        }

        feeDashboardViewModel.fetchFeeTransChartResponse().observe(viewLifecycleOwner) {
            val rangedData = it.rangedData
            // A missing chart payload leaves the chart as it is
            if (rangedData != null) {
                // The title and the chart container are hidden, but the chart is still filled with
                // getDayDummyData.
                if (rangedData.isEmpty()) {
                    ViewUtils.hide(requireView().findViewById(ViewIds.textView7) as TextView)
                    ViewUtils.hide(requireView().findViewById(ViewIds.llChart) as LinearLayout)
                    setupBarChart(getDayDummyData())
                } else {
                    // Both views are shown again, because an earlier empty reply may have hidden
                    // them.
                    ViewUtils.show(requireView().findViewById(ViewIds.textView7) as TextView)
                    ViewUtils.show(requireView().findViewById(ViewIds.llChart) as LinearLayout)
                    setupBarChart(rangedData)
                }
            }
        }
    }

    private fun callFetchTotalRevenueAPI() {
        feeDashboardViewModel.getTotalFeeRevenue("today")
    }

    private fun callFetchPendingFeesAPI() {
        feeDashboardViewModel.getPendingFees("today")
    }

    private fun callNotifyStudentsAPI() {
        feeDashboardViewModel.notifyPendingFeeStudents("today")
    }

    private fun callFetchLatestTransactionsAPI() {
        feeDashboardViewModel.getFeeTransactions("today", 4)
    }

    private fun callFetchChartData() {
        feeDashboardViewModel.getFeeTransactionChart("today")
    }

    /**
     * Every reply rebuilds the list with a new layout manager and a new adapter, and resets the
     * visibility of all three views involved. Repeated replies therefore leave no state behind
     * from an earlier list.
     */
    private fun setupRV(latestTransactionList: List<RespFetchFeeTransactions.LatestTransaction>) {
        if (latestTransactionList.isEmpty()) {
            ViewUtils.show(requireView().findViewById(ViewIds.llNoItemError) as LinearLayout)
            ViewUtils.hide(requireView().findViewById(ViewIds.rvRecentTransactions) as RecyclerView)
            ViewUtils.hide(requireView().findViewById(ViewIds.btnViewAll) as MaterialButton)
        } else {
            ViewUtils.show(requireView().findViewById(ViewIds.btnViewAll) as MaterialButton)

            // The listener is replaced on every non-empty update. It opens the full list with the
            // same "today" range used for the four-item fetch.
            requireView().findViewById<MaterialButton>(ViewIds.btnViewAll).setOnClickListener {
                Intent(context, LatestTransactionListActivity::class.java).apply {
                    putExtra("date_range", "today")
                }.also {
                    startActivity(it)
                }
            }
            ViewUtils.hide(requireView().findViewById(ViewIds.llNoItemError) as LinearLayout)
            ViewUtils.show(requireView().findViewById(ViewIds.rvRecentTransactions) as RecyclerView)

            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).layoutManager =
                LinearLayoutManager(context)
            // If the fragment is not attached, context is null and the adapter is set to null, so
            // the list shows nothing.
            requireView().findViewById<RecyclerView>(ViewIds.rvRecentTransactions).adapter =
                context?.let {
                    LatestTransactionsAdapter(
                        it,
                        latestTransactionList,
                        object : EventListeners {
                            override fun onItemClick(
                                itemClick: ItemClickEvent,
                                context: Context,
                            ) {
                                utils.navigateActivity(context, FeeTransactionDetailsActivity::class.java) {
                                    // The adapter must put the transaction id into data as a
                                    // String. The cast throws for any other type.
                                    putExtra(Constants.TRANSACTION_ID, itemClick.data as String)
                                }
                            }
                        }
                    )
                }
        }
    }

    /**
     * dataList supplies the entries for indices 0 to 5: a missing entry is drawn as a zero-height
     * bar, and entries past the sixth are ignored. A null y is drawn as a zero-height bar.
     */
    private fun setupBarChart(dataList: List<RespFetchFeeTransChart.RangedData?>) {
        // Each call builds a new renderer and puts it in place of the chart's current one, so
        // calling again does not stack renderers.
        val renderer = CustomBarChartRender(
            requireView().findViewById<BarChart>(ViewIds.barChartFeeDay),
            requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).animator,
            requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).viewPortHandler
        )

        renderer.setRadius(8)

        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).renderer = renderer
        // The bars rise over 500 ms on every call, including the first empty draw and each redraw
        // for a reply.
        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).animateY(500, Easing.EaseInOutCubic)

        val xAxisLabel = arrayListOf("0 - 4", "4 - 8", "8 - 12", "12 - 16", "16 - 20", "20 - 24")

        val values: ArrayList<BarEntry> = ArrayList()

        (xAxisLabel.indices).forEach {
            // Bucket i sits at x = i + 0.5, centred between grid positions i and i+1. For example,
            // index 2 gives x 2.5 under "8 - 12". If dataList has three items, buckets 3 to 5 get
            // y 0.
            values.add(
                BarEntry(
                    it + 0.5f,
                    dataList.getOrNull(it)?.y?.toFloat() ?: 0.0f
                )
            )
        }

        // The label is empty because the legend is turned off further down.
        val set = BarDataSet(values, "")

        val data = BarData(set)
        data.setValueTextSize(12f)

        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).data = data
        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).description.isEnabled = false

        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).isDragEnabled = true
        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).setDrawBorders(false)
        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).data.isHighlightEnabled = false
        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).setPinchZoom(true)
        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).setDrawGridBackground(false)
        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).setDrawValueAboveBar(false)
        // This runs after data is assigned. It fixes the window at six x units, exactly the width
        // from 0 to 6 that the six buckets cover.
        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).setVisibleXRange(6f, 6f)
        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).setBorderColor(resources.getColor(R.color.border_color_chart))

        /*
        * XAxis
        * */
        val xAxis: XAxis = requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).xAxis
        // IndexAxisValueFormatter turns the value i into xAxisLabel[i]. With centred labels and a
        // granularity of 1, label i sits between i and i+1, under the bar at i + 0.5.
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabel)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setGranularity(1f)
        xAxis.setGranularityEnabled(true)
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = xAxisLabel.size
        // The axis starts at 0 so the first bar's left half at x 0.5 is not cut off.
        xAxis.axisMinimum = 0.0f
        xAxis.textColor = resources.getColor(R.color.text_color_chart)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false)

        /*
        * YAxis
        * */
        for (set1 in requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).data.dataSets)
            set1.setDrawValues(false)

        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).axisRight.isEnabled = false

        val axisLeft: YAxis = requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).axisLeft
        axisLeft.isEnabled = true
        axisLeft.gridColor = resources.getColor(R.color.border_color_chart)
        axisLeft.setDrawGridLinesBehindData(true)
        axisLeft.setDrawGridLines(true)
        axisLeft.spaceBottom = 0.1f
        axisLeft.textColor = resources.getColor(R.color.text_color_chart)
        axisLeft.enableGridDashedLine(10f, 10f, 0f)
        axisLeft.setDrawAxisLine(false)
        // The left axis starts at 0, so a bucket with y 0 draws no visible bar.
        axisLeft.axisMinimum = 0f

        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).legend.isEnabled = false
        // The colour is set after the set is attached to the chart. It takes effect at the
        // invalidate below.
        set.color = resources.getColor(R.color.mainblue)

        // This forces a redraw with the new data, axes and renderer.
        requireView().findViewById<BarChart>(ViewIds.barChartFeeDay).invalidate()
    }

    /**
     * Placeholder values keep the hidden chart filled when the response has no buckets. There are
     * exactly six entries, one for each bucket setupBarChart draws.
     */
    private fun getDayDummyData(): ArrayList<RespFetchFeeTransChart.RangedData> {
        // Six entries in the same order as setupBarChart's labels. setupBarChart reads only y and
        // the index, so the label strings here do not affect the drawing.
        val dummyData = ArrayList<RespFetchFeeTransChart.RangedData>()
        dummyData.add(RespFetchFeeTransChart.RangedData("0 - 4", 40000.0))
        dummyData.add(RespFetchFeeTransChart.RangedData("4 - 8", 10000.0))
        dummyData.add(RespFetchFeeTransChart.RangedData("8 - 12", 5000.0))
        dummyData.add(RespFetchFeeTransChart.RangedData("12 - 16", 6000.0))
        dummyData.add(RespFetchFeeTransChart.RangedData("16 - 20", 18000.0))
        dummyData.add(RespFetchFeeTransChart.RangedData("20 - 24", 500.0))
        return dummyData
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs when the fragment itself is destroyed, not only its view, so the view model's
        // elements outlive any view recreation in between.
        feeDashboardViewModel.disposeElements()
    }
}
