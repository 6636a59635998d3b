/*
 * Lists top revenue transactions with the payer name, an initials badge, the amount and the date,
 * and forwards row taps to EventListeners. Rows use the item_recent_transactions layout, and
 * onBindViewHolder passes each transaction and its position to VieHolder.bindData. The badge style
 * cycles through four text and background pairs by position. The tap listener is set again on each
 * bind with that position. The color lists are fields of the holder, so every holder instance
 * builds its own copy.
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
import com.talnenia.connect.admin.model.revenue.RespRevenueTop
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility

/**
 * Unlike RevenueProductInfoAdapter, the context comes before the list in the constructor.
 */
class RevenueTransactionAdapter(
    private val mContext: Context
    , private val list: List<RespRevenueTop.Transaction>
    , val mListener: EventListeners
) : RecyclerView.Adapter<RevenueTransactionAdapter.VieHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        return VieHolder(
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

    override fun onBindViewHolder(holder: VieHolder, position: Int) {

        holder.bindData(list[position], position)

    }

    inner class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Entry i pairs with letterColors[i]. bindData indexes both lists with position % 4, so
         * each needs four entries.
         */
        private val bgColors = listOf(
            R.drawable.admin_red_circle_bg,
            R.drawable.admin_blue_circle_bg,
            R.drawable.admin_green_circle_bg,
            R.drawable.admin_yellow_circle_bg
        )
        private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

        fun bindData(transaction: RespRevenueTop.Transaction, position: Int) {

            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentName).text = transaction.name
            // A null name still goes through getInitials, using an empty string in its place.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).text =
                TextUtils.getInitials(transaction.name ?: "")
            // Position 6 gives 6 % 4 = 2, so the row gets the third text color and the third
            // background.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).setTextColor(
                Color.parseColor(letterColors[position % 4])
            )
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).background =
                ContextCompat.getDrawable(mContext, bgColors[position % 4])

            // A missing amount is shown as a formatted 0.0 with a plus sign in front.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvAmount).text =
                "+ " + TextUtils.getIndianCurrencyFormat(transaction.amount ?: 0.0)
            // A null date sets an empty string, which clears any text left over from a recycled
            // row.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvPaymentDate).text =
                transaction.date?.let { TimeUtility.getDate(it) } ?: ""
            // The listener is set on every bind, so a tap reports the position this row was most
            // recently bound with.
            itemView.setOnClickListener {

                mListener.click(position)

            }
        }

    }

}
