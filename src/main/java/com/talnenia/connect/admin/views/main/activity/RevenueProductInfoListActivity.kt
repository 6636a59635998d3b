/*
 * Lists the product sales passed in the product_list parcelable extra, and opens the product
 * summary screen for a tapped row. With no list or an empty one, only the no-items view is shown.
 * Otherwise the list is bound to RevenueProductSalesAdapter with a click listener that starts
 * RevenueProductInfoActivity.
 */
package com.talnenia.connect.admin.views.main.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.revenue.RespRevenueProducts
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.adapter.RevenueProductSalesAdapter
import com.talnenia.connect.utils.ViewUtils

class RevenueProductInfoListActivity : AppCompatActivity() {

    /**
     * The empty default covers a missing extra; kept as a field so the click listener can look up
     * the tapped row by position.
     */
    private var productList: List<RespRevenueProducts.Inventory> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_revenue_product_info_list)
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.product_sales)
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }

        intent.getParcelableArrayListExtra<RespRevenueProducts.Inventory>("product_list")
            ?.let {
                productList = it
            }
        if (productList.isEmpty()) {
            ViewUtils.show(findViewById<LinearLayout>(ViewIds.llNoItemError))
        } else {
            ViewUtils.hide(findViewById<LinearLayout>(ViewIds.llNoItemError))
            ViewUtils.show(findViewById<RecyclerView>(ViewIds.rvProducts))
            findViewById<RecyclerView>(ViewIds.rvProducts).adapter =
                RevenueProductSalesAdapter(productList, this, object : EventListeners {
                    override fun click(pos: Int) {
                        val intent = Intent(
                            this@RevenueProductInfoListActivity,
                            RevenueProductInfoActivity::class.java
                        )
                        // If the row has no _id or no item_id, a null extra is put and
                        // RevenueProductInfoActivity keeps its productId empty.
                        intent.putExtra("productid", productList[pos]._id?.item_id)
                        startActivity(intent)
                    }

                })
        }

    }
}
