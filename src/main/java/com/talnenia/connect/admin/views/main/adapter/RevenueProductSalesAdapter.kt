/*
 * Lists revenue products with their title, units sold and amount, and reports taps on a row to the
 * EventListeners passed in. onCreateViewHolder inflates item_revenue_product_sales rows, and
 * onBindViewHolder passes each entry with its position to ProductVH.bindData. The listener
 * receives only the bound position, not the entry itself.
 */
package com.talnenia.connect.admin.views.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.revenue.RespRevenueProducts
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.TextUtils

class RevenueProductSalesAdapter(
    private val list: List<RespRevenueProducts.Inventory>,
    private val context: Context,
    val mListener: EventListeners
) : RecyclerView.Adapter<RevenueProductSalesAdapter.ProductVH>() {

    inner class ProductVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(inventory: RespRevenueProducts.Inventory, position: Int) {

            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvProdName).text = inventory.title
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvProdSold).text = "${inventory.count} units sold"
            // A null amount is formatted as 0.0, so the row never shows an empty amount.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvAmount).text =
                "+ " + TextUtils.getIndianCurrencyFormat(inventory.amount ?: 0.0)
            // The click listener is replaced on every bind, so a recycled row reports the position
            // it was most recently bound to.
            itemView.setOnClickListener {
                mListener.click(position)
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductVH {
        return ProductVH(
            LayoutInflater.from(context).inflate(
                R.layout.item_revenue_product_sales,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ProductVH, position: Int) {

        holder.bindData(list[position], position)

    }

}
