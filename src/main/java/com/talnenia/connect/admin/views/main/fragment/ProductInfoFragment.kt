/*
 * Shows one period of a product's sales in a RecyclerView and reports the count to the parent
 * screen over EventBus. onViewCreated reads the period and product id from the arguments set by
 * newInstance, then registers observers for the loader, the error and the product info on the view
 * lifecycle. Only after that does it ask RevenueViewModel for the data, using the organisation id
 * stored in Prefs. Each product info emission rebuilds the adapter, toggles the empty layout and
 * posts one event. Pending requests are cleared in onDestroy.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.main.adapter.RevenueProductInfoAdapter
import com.talnenia.connect.admin.views.main.viewmodel.RevenueViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.RevenueProductInfoEvent
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

/**
 * One period's tab of a product's summary: who bought it and when. The units sold go to the
 * screen's header through a RevenueProductInfoEvent named by the tab's title.
 */
class ProductInfoFragment : Fragment() {
    private val revenueViewModel: RevenueViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_product_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing period becomes an empty string, which has no TITLES entry and is passed to
        // getProductInfo unchanged, since only "custom" is turned into null.
        val period = requireArguments().getString(PERIOD) ?: ""
        val rv = view.findViewById<RecyclerView>(ViewIds.rvProductInfo)
        rv.layoutManager = LinearLayoutManager(context)
        revenueViewModel.getProductLoader().observe(viewLifecycleOwner) {
            view.findViewById<ProgressBar>(ViewIds.pbProductInfo).isVisible = it
        }
        revenueViewModel.getProductError().observe(viewLifecycleOwner) { utils.showError(it) }
        revenueViewModel.productInfoResponse().observe(viewLifecycleOwner) { info ->
            val sales = info.inventory.orEmpty()
            view.findViewById<LinearLayout>(ViewIds.llNoItemError).isVisible = sales.isEmpty()
            rv.adapter = RevenueProductInfoAdapter(sales, requireContext())
            // Posted on every emission. The tab's title comes from TITLES (period "weekly" gives
            // "Week"), and the count is the number of rows in sales, not a sum of quantities.
            EventBus.getDefault().post(
                // isChanged stays false: these tabs load a fixed period, and the header shows the
                // Day count until another tab is selected.
                RevenueProductInfoEvent(TITLES[period] ?: "", sales.size, info.productName, false)
            )
        }
        // "custom" is sent as a null period; the other four strings go through unchanged.
        revenueViewModel.getProductInfo(
            Prefs.getString("my_organization", ""), requireArguments().getString(PRODUCT_ID),
            period.takeIf { it != "custom" }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        revenueViewModel.disposeElements()
    }

    companion object {
        private const val PRODUCT_ID = "productid"
        private const val PERIOD = "period"
        private val TITLES = mapOf("daily" to "Day", "weekly" to "Week", "monthly" to "Month", "yearly" to "Year", "custom" to "Custom")

        /** period is "daily", "weekly", "monthly", "yearly" or "custom" (all sales so far). */
        fun newInstance(productId: String, period: String) = ProductInfoFragment().apply {
            // The values are kept in arguments so they survive the system recreating the fragment
            // through its no-argument constructor.
            arguments = bundleOf(PRODUCT_ID to productId, PERIOD to period)
        }
    }
}
