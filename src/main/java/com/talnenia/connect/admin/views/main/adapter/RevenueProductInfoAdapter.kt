/*
 * Shows revenue inventory entries in a RecyclerView, one row per entry, using the
 * recent-transactions row layout. onCreateViewHolder inflates a row, and onBindViewHolder passes
 * the entry and its adapter position to ProductInfoVH.bindData, which fills in the name, initials
 * badge, amount and date. Each badge takes one of four styles chosen by position, so the styles
 * repeat every four rows.
 */
package com.talnenia.connect.admin.views.main.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.revenue.RespRevenueProductInfo
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility

class RevenueProductInfoAdapter(
    private val list: List<RespRevenueProductInfo.Inventory>
    , private val mContext: Context
) : RecyclerView.Adapter<RevenueProductInfoAdapter.ProductInfoVH>() {

    /**
     * Badge backgrounds. Entry i pairs with letterColors[i]. Both lists need four entries, because
     * bindData indexes them with position % 4.
     */
    private val bgColors = listOf(
            R.drawable.admin_red_circle_bg,
            R.drawable.admin_blue_circle_bg,
            R.drawable.admin_green_circle_bg,
            R.drawable.admin_yellow_circle_bg
    )
    /**
     * These hex strings are parsed by Color.parseColor at bind time, so each must stay in a format
     * it accepts or binding throws.
     */
    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

    inner class ProductInfoVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(transaction: RespRevenueProductInfo.Inventory, position: Int) {

            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentName).text = transaction.name
            // A null name still goes through getInitials, using an empty string in its place.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).text =
                    TextUtils.getInitials(transaction.name ?: "")
            // Position 5 gives 5 % 4 = 1, so the row uses the second text color and, below, the
            // second background, which keeps each pair matched.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).setTextColor(
                Color.parseColor(letterColors[position % 4])
            )
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).background =
                    ContextCompat.getDrawable(mContext, bgColors[position % 4])

            // A missing amount is shown as a formatted 0.0 with a plus sign in front.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvAmount).text =
                    "+ " + TextUtils.getIndianCurrencyFormat(transaction.amount ?: 0.0)
            // Without a date the field is set to an empty string. This also clears any date left
            // over from a recycled row.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvPaymentDate).text =
                    transaction.date?.let { TimeUtility.getDate(it) } ?: ""

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductInfoVH {
        return ProductInfoVH(
                LayoutInflater.from(mContext).inflate(
                        R.layout.item_recent_transactions,
                        parent,
                        false
                )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ProductInfoVH, position: Int) {
        holder.bindData(list[position],position)
    }

}
