/*
 * Adapter for the recent fee transactions held inside one RespStudentFeesTransaction response. The
 * row count comes from that response's latestTransactions list, which must be non-null when the
 * RecyclerView asks for it. Each row reuses the item_recent_transactions layout through a
 * VieHolder that caches the initials, name, date, amount and container views. The EventListeners
 * passed in is kept as mListener.
 */
package com.talnenia.connect.admin.views.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.model.revenue.RespStudentFeesTransaction
import com.talnenia.connect.admin.utility.EventListeners

class FeeTransactionAdapter(
    var context: Context,
    var respStudentFeesTransaction: RespStudentFeesTransaction,
    val mListener: EventListeners
) :
    RecyclerView.Adapter<FeeTransactionAdapter.VieHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_recent_transactions, parent, false)
        return VieHolder(view)
    }

    override fun getItemCount(): Int {
        return respStudentFeesTransaction.latestTransactions!!.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {

    }

    /**
     * Looks up the row's child views once when the row is inflated, so later binds can reuse these
     * references without calling findViewById again.
     */
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvStudentInitials: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvStudentInitials)
        val tvStudentName: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvStudentName)
        val tvPaymentDate: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvPaymentDate)
        val tvAmount: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvAmount)
        val clTransaction: ConstraintLayout = itemView.findViewById(com.connect.talnenia.R.id.clTransaction)

    }
}
