/*
 * Lists recent fee transactions in a RecyclerView. Each row shows the payer's name, an initials
 * badge, the payment date and the amount in Indian currency format. The badge colors cycle through
 * four pairs by row position. A null list shows no rows, and a tap on a row is reported to the
 * EventListeners passed in.
 */
package com.talnenia.connect.admin.views.feedashboard.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.utility.ItemClickEvent
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility

/**
 * list may be null, and getItemCount then returns 0, so onBindViewHolder is never reached with a
 * null list.
 */
class LatestTransactionsAdapter(private val mContext: Context, private val list: List<RespFetchFeeTransactions.LatestTransaction>?, private val mListener: EventListeners) : RecyclerView.Adapter<LatestTransactionsAdapter.FeeVH>() {

    /**
     * bgColors and letterColors are paired by index and both are read with position % 4. Both must
     * keep four entries in the same order. For example, row 5 gives index 1, which is a blue
     * background with #1C3385 text.
     */
    private val bgColors = listOf(R.drawable.admin_red_circle_bg, R.drawable.admin_blue_circle_bg, R.drawable.admin_green_circle_bg, R.drawable.admin_yellow_circle_bg)
    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeeVH {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_recent_transactions, parent, false)
        return FeeVH(view)
    }

    override fun onBindViewHolder(holder: FeeVH, position: Int) {
        holder.bindData(list?.get(position), position)
    }

    override fun getItemCount(): Int = list?.size ?: 0

    inner class FeeVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(transaction: RespFetchFeeTransactions.LatestTransaction?, position: Int) {
            itemView.run {

                // A null userName sets null text, which leaves the name blank.
                findViewById<TextView>(com.connect.talnenia.R.id.tvStudentName).text = transaction?.userName
                // A missing name is passed to getInitials as an empty string rather than null.
                findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).text = TextUtils.getInitials(transaction?.userName ?: "")
                // The color strings are fixed hex values, so parseColor receives only these four.
                findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).setTextColor(Color.parseColor(letterColors[position % 4]))
                findViewById<TextView>(com.connect.talnenia.R.id.tvStudentInitials).background = mContext.resources.getDrawable(bgColors[position % 4])
                // A missing date leaves the field blank, and a missing amount falls back to 0.0.
                findViewById<TextView>(com.connect.talnenia.R.id.tvPaymentDate).text = transaction?.created_at?.let { TimeUtility.getDate(it) } ?: ""
                findViewById<TextView>(com.connect.talnenia.R.id.tvAmount).text = TextUtils.getIndianCurrencyFormat(transaction?.amount ?: 0.0)

                // The listener receives the position captured at bind time, and, for screens that
                // open the transaction by id, the same tap as an ItemClickEvent carrying its id.
                findViewById<ConstraintLayout>(com.connect.talnenia.R.id.clTransaction).setOnClickListener {
                    mListener.click(position)
                    mListener.onItemClick(ItemClickEvent(position, transaction?._id), mContext)
                }

            }
        }
    }
}
