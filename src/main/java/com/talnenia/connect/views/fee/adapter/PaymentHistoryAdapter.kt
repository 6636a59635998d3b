/*
 * Binds fee records into expandable rows for read-only display, reusing the installment row
 * layout. Each row shows the amount, payment date, description and reminder date without labels.
 * The pay-now button is hidden and the payment type is made invisible, so no action leaves a row.
 * The adapter reads the list it was given directly by position.
 */
package com.talnenia.connect.views.fee.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.fees.RespStudentFees
import com.talnenia.connect.utils.TimeUtility

/**
 * The list is used as given; the row count and each bound row come straight from it.
 */
class PaymentHistoryAdapter(val context: Context, val list: List<RespStudentFees>) :
    RecyclerView.Adapter<PaymentHistoryAdapter.VieHolder>() {


    /**
     * Looks up the row's views once per inflated layout so binding does not search the view tree
     * again.
     */
    class VieHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgDrop = view.findViewById<ImageView>(ViewIds.imgDrop)
        val llExapanded = view.findViewById<LinearLayout>(ViewIds.llExapanded)
        val cdInstallments = view.findViewById<CardView>(ViewIds.cdYourInstallments)
        val tvAmount = view.findViewById<TextView>(ViewIds.tvAmount)
        val tvPaymentDate = view.findViewById<TextView>(ViewIds.tvPaymentDate)
        val tvDesc = view.findViewById<TextView>(ViewIds.tvDesc)
        val tvPaymentType = view.findViewById<TextView>(ViewIds.tvPaymentType)
        val tvReminderDate = view.findViewById<TextView>(ViewIds.tvReminderDate)
        val tvEdit = view.findViewById<TextView>(ViewIds.tvEdit)
        val llPayNow = view.findViewById<LinearLayout>(ViewIds.llPayNow)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentHistoryAdapter.VieHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.your_installments_adapter, parent, false)

        return VieHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PaymentHistoryAdapter.VieHolder, position: Int) {
        // Tapping the card toggles the details section and swaps the arrow icon. The open or
        // closed state lives only in the row's views, so each bind starts the row collapsed.
        holder.llExapanded.visibility = View.GONE
        holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_expand))
        holder.cdInstallments.setOnClickListener {
            if (holder.llExapanded.visibility == View.VISIBLE) {
                holder.llExapanded.visibility = View.GONE
                holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_expand))
            } else {
                holder.llExapanded.visibility = View.VISIBLE
                holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_dropdown))
            }
        }


        // Pay-now is hidden because these rows offer no payment. INVISIBLE keeps the payment-type
        // view's space in the layout, whereas the installments adapter uses GONE and collapses it.
        holder.llPayNow.visibility = View.GONE
        // An amount whose string form is 1500 is shown as "Rs 1500/-".
        holder.tvAmount.text = "Rs " + list[position].amount.toString() + "/-"
        // Both dates are converted to local time by TimeUtility.getLocalFromUTC and shown without
        // the "Payment Date :" or "Reminder date :" labels the installments adapter adds.
        holder.tvPaymentDate.text = TimeUtility.getLocalFromUTC(list[position].paymentDate!!)
        holder.tvDesc.text = list[position].description
        holder.tvPaymentType.visibility = View.INVISIBLE
        holder.tvReminderDate.text = TimeUtility.getLocalFromUTC(list[position].reminderDate!!)
    }
}
