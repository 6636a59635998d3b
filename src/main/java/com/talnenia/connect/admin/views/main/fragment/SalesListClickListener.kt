/*
 * Starts RevenueProductInfoListActivity with the whole inventory list as a parcelable extra when
 * its view is clicked.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.talnenia.connect.admin.model.revenue.RespRevenueProducts
import com.talnenia.connect.admin.views.main.activity.RevenueProductInfoListActivity

/** "View all" under the best sellers: the full list of products sold in the period. */
class SalesListClickListener(
    private val list: List<RespRevenueProducts.Inventory>,
    private val fragment: Fragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The list is copied into an ArrayList because putParcelableArrayListExtra accepts only
        // that type. It is sent whole under "product_list", whichever view was clicked.
        fragment.startActivity(
            Intent(fragment.requireContext(), RevenueProductInfoListActivity::class.java)
                .putParcelableArrayListExtra("product_list", ArrayList(list))
        )
    }
}

/**
 * Both aliases name this same class, so all three names build the same listener.
 */
typealias ViewAllSalesClickListener = SalesListClickListener
typealias InventoryClickListener = SalesListClickListener
