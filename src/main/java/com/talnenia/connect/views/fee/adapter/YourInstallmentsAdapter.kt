/*
 * Binds pending installments into expandable rows and reports pay-now taps to an EventListeners
 * callback as row positions. Each row shows the amount, a labelled payment date and reminder date,
 * and the description, with the payment type removed from the layout. The adapter reads its list
 * only by position, so the position it reports matches that list's index. In the shown activity,
 * that index picks the installment id used to start payment.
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
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.model.fees.RespStudentFees
import com.talnenia.connect.utils.TimeUtility

/**
 * mListener receives click(position) when a row's pay-now button is tapped; the adapter keeps no
 * other link to its host.
 */
class YourInstallmentsAdapter(val context: Context, val list: List<RespStudentFees>, val mListener: EventListeners) :
    RecyclerView.Adapter<YourInstallmentsAdapter.VieHolder>() {

    /**
     * Holds the row's views, looked up once when the layout is inflated and reused on every bind
     * of that holder.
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
        val llPayNow = view.findViewById<LinearLayout>(ViewIds.llPayNow)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.your_installments_adapter, parent, false)

        return VieHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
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

        // An amount whose string form is 1500 is shown as "Rs 1500/-".
        holder.tvAmount.text = "Rs " + list[position].amount.toString() + "/-"
        // Both dates go through TimeUtility.getLocalFromUTC and get a leading label, such as
        // "Payment Date :" followed by the converted time.
        holder.tvPaymentDate.text =
            "Payment Date :" + TimeUtility.getLocalFromUTC(list[position].paymentDate!!)
        holder.tvDesc.text = list[position].description
        // GONE removes the payment-type view from the layout entirely, so the remaining fields
        // close up.
        holder.tvPaymentType.visibility = View.GONE
        holder.tvReminderDate.text =
            "Reminder date :" + TimeUtility.getLocalFromUTC(list[position].reminderDate!!)
        // The position captured at bind time is what the listener receives. It keeps pointing at
        // the right entry as long as the list handed to this adapter is not changed after binding,
        // which holds in the activity because each reload builds a new adapter.
        holder.llPayNow.setOnClickListener {
            mListener.click(position)
        }

    }
}
