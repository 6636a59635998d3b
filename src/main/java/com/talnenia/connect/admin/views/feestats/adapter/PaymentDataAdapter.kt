/*
 * Binds a list of pending payment records to rows that show the payer's name, pending date and
 * amount, with an options icon on each row. onCreateViewHolder inflates the row layout, ViewHolder
 * looks up its views once, and onBindViewHolder fills them from the item at the row's position.
 * Tapping the icon opens an ActionsLayout dialog, handing it the showingPending flag and an
 * ActionEventListeners built from this adapter and the row's position.
 */
package com.talnenia.connect.admin.views.feestats.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.fees.PendingItem
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.fees.fragment.ActionsLayout
import com.talnenia.connect.utils.TimeUtility

/**
 * Callers must pass a non-null list with non-null entries, because getItemCount and
 * onBindViewHolder unwrap both with !!.
 */
class PaymentDataAdapter(
    val context: Context,
    val list: List<PendingItem?>?,
    val showingPending: Boolean,
    val mListeners: DualEventListeners
) : RecyclerView.Adapter<PaymentDataAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_admin_fee_stat_data, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    /**
     * Even positions get the off-white shade and odd ones get white, so positions 0, 1 and 2 give
     * off-white, white and off-white.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Alternate row background colours
        if (position % 2 == 0) {
            holder.llStudentDetailBg.setBackgroundColor(Color.parseColor("#F7F7F6"))
        } else {
            holder.llStudentDetailBg.setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        holder.userName.text = list!![position]!!.name

        // A null paymentDate shows fixed fallback text instead of reaching TimeUtility.getDate,
        // which takes a non-null value.
        if (list[position]?.paymentDate != null) {
            holder.payedDate.text = "Pending on: " + TimeUtility.getDate(list[position]!!.paymentDate!!)
        } else {
            holder.payedDate.text = "Pending on: INVALID DATE"
        }
        // An amount of 500 displays as ₹500.
        holder.payedAmount.text = "\u20b9" + list[position]!!.amount
        // The position is captured when the row is bound. The cast requires context to be a
        // FragmentActivity, or the tap throws ClassCastException.
        holder.ivOptions.setOnClickListener {
            val layout =
                ActionsLayout("", showingPending, ActionEventListeners(this, position))
            layout.show((context as FragmentActivity).supportFragmentManager, "Action Content")
        }
    }

    /**
     * Holds the row's views so that rebinding a recycled row skips findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userName = view.findViewById<TextView>(com.connect.talnenia.R.id.tv_fee_admin_payed_userName)
        val payedDate = view.findViewById<TextView>(com.connect.talnenia.R.id.tv_fee_admin_payed_date)
        val payedAmount = view.findViewById<TextView>(com.connect.talnenia.R.id.tv_admin_payment_amount)
        val ivOptions = view.findViewById<ImageView>(com.connect.talnenia.R.id.ivOptions)
        val llStudentDetailBg = view.findViewById<LinearLayout>(com.connect.talnenia.R.id.llStudentDetailBg)

    }


}
