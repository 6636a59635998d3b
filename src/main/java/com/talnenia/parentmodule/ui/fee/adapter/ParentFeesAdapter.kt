/*
 * Shows fees as rows with a description, an amount in Indian currency format and a date. Only rows
 * of type "upcoming" show a Pay button, which reports the row's position to an EventListeners.
 */
package com.talnenia.parentmodule.ui.fee.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.fee.RespFetchStudentFee

/** Fees of one type: "upcoming" rows carry a Pay button that reports the row; "paid" rows have none. */
class ParentFeesAdapter(
    private val list: List<RespFetchStudentFee>,
    private val type: String,
    private val listener: EventListeners
) : RecyclerView.Adapter<ParentFeesAdapter.FeeVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FeeVH(LayoutInflater.from(parent.context).inflate(R.layout.item_parent_fee, parent, false))

    override fun onBindViewHolder(holder: FeeVH, position: Int) = holder.bindData(list[position], position)

    override fun getItemCount(): Int = list.size

    /**
     * It is inner so that the Pay lambda can reach the adapter's listener.
     */
    inner class FeeVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(fee: RespFetchStudentFee, pos: Int) {
            itemView.findViewById<TextView>(R.id.tvDescription).text = fee.description
            // A missing amount is formatted as 0.0.
            itemView.findViewById<TextView>(R.id.tvAmount).text = TextUtils.getIndianCurrencyFormat(fee.amount ?: 0.0)
            // paymentDate fills the due-date view, and a missing date is passed on as an empty
            // string.
            itemView.findViewById<TextView>(R.id.tvDueDate).text = TimeUtility.getDateMonthYear(fee.paymentDate ?: "")
            val pay = itemView.findViewById<View>(R.id.btnPay)
            // Any type other than "upcoming", including "paid", hides the button. The click
            // listener is still set either way.
            pay.visibility = if (type == "upcoming") View.VISIBLE else View.GONE
            pay.setOnClickListener { listener.click(pos) }
        }
    }
}
