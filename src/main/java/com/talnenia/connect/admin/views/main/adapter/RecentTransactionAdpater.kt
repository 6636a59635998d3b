/*
 * Lists a student's transaction history, one row each with the name, coloured initials, amount and
 * payment date. onBindViewHolder takes the item at the position and picks one of four paired
 * background drawables and text colours by that position. It hands the name, amount and date to
 * TextUtils and TimeUtility for formatting. A tap on a row's container reports only the position
 * through mListener.click.
 */
package com.talnenia.connect.admin.views.main.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.model.main.RespFetchStudentTransactionHistory
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility

class RecentTransactionAdpater(
    var context: Context,
    var list: List<RespFetchStudentTransactionHistory.StudentHistory>?,
    val mListener: EventListeners
) :
    RecyclerView.Adapter<RecentTransactionAdpater.VieHolder>() {

    /**
     * bgColors and letterColors are index-aligned: entry i of one pairs with entry i of the other.
     * Both lists must keep the same order and hold at least four entries, because binding indexes
     * them with position % 4.
     */
    private val bgColors = listOf(
        R.drawable.admin_red_circle_bg,
        R.drawable.admin_blue_circle_bg,
        R.drawable.admin_green_circle_bg,
        R.drawable.admin_yellow_circle_bg
    )
    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_recent_transactions, parent, false)
        return VieHolder(view)
    }

    override fun getItemCount(): Int {
        // Counting needs a non-null list. Binding reads the list through safe calls and falls back
        // to empty text or zero.
        return list!!.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        holder.tvStudentName.text = list?.get(position)?.userName
        // Initials cycle through the four colour pairs by position
        holder.tvStudentInitials.setTextColor(Color.parseColor(letterColors[position % 4]))
        // For example, position 6 gives 6 % 4 = 2, which selects the green circle and the third
        // text colour, the same pair as position 2.
        holder.tvStudentInitials.background =
            context.resources.getDrawable(bgColors[position % 4])
        // A null name becomes an empty string before getInitials is called.
        holder.tvStudentInitials.text = TextUtils.getInitials(list?.get(position)?.userName ?: "")
        // A null amount is formatted as 0, and the text always starts with "+ ".
        holder.tvAmount.text = "+ ${TextUtils.getIndianCurrencyFormat(list?.get(position)?.amount ?:0)}"
        // A null date leaves the payment date blank, so getDate only receives a real
        // string.
        holder.tvPaymentDate.text = list?.get(position)?.date?.let { TimeUtility.getDate(it) } ?: ""
        holder.clTransaction.setOnClickListener {
            mListener.click(position)
        }
    }

    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvStudentInitials: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvStudentInitials)
        val tvStudentName: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvStudentName)
        val tvPaymentDate: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvPaymentDate)
        val tvAmount: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvAmount)
        val clTransaction: ConstraintLayout = itemView.findViewById(com.connect.talnenia.R.id.clTransaction)

    }
}
