/*
 * Shows recent fee transactions, one row per item with the payer's name, the transaction date and
 * the amount in rupees. The ViewHolder looks up its views once when onCreateViewHolder inflates
 * adapter_admin_fee_stat_data. onBindViewHolder then fills them from the list entry at that
 * position.
 */
package com.talnenia.connect.admin.views.fees.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.fees.LatestTransactionsItem
import com.talnenia.connect.utils.TimeUtility

class FeeTransactionAdapter(
    val context: Context,
    val list: List<LatestTransactionsItem?>?,
) :
    RecyclerView.Adapter<FeeTransactionAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userName: TextView = view.findViewById(ViewIds.tv_fee_admin_payed_userName)
        val payedDate: TextView = view.findViewById(ViewIds.tv_fee_admin_payed_date)
        val payedAmount: TextView = view.findViewById(ViewIds.tv_admin_payment_amount)
        val ivOptions: ImageView = view.findViewById(ViewIds.ivOptions)
        val llStudentDetailBg: LinearLayout = view.findViewById(ViewIds.llStudentDetailBg)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_admin_fee_stat_data, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows alternate by position parity: 0, 2 and 4 get "#F7F7F6", and 1, 3 and 5 get
        // "#FFFFFF".
        if (position % 2 == 0) {
            holder.llStudentDetailBg.setBackgroundColor(Color.parseColor("#F7F7F6"))
        } else {
            holder.llStudentDetailBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        // INVISIBLE hides the options icon but keeps its space, so the row layout does not shift.
        holder.ivOptions.visibility = View.INVISIBLE

        holder.userName.text = list!![position]!!.userName
        // createdAt must be non-null, or the !! throws before the date is formatted.
        holder.payedDate.text = "Transaction date: ${TimeUtility.getDate(list[position]!!.createdAt!!)}"
        holder.payedAmount.text = "₹" +list[position]!!.amount.toString()

        holder.payedAmount.setTextColor(Color.parseColor("#27B171"))

    }

    override fun getItemCount(): Int {
        return list!!.size
    }
}
