/*
 * Lists fee installments as collapsible cards showing the amount, the payment and reminder dates,
 * a description and a paid or due status. Tapping a card toggles its detail section and swaps the
 * arrow icon. The edit and delete labels report back through DualEventListeners with the row
 * position and an action code, leaving the actual change to the listener.
 */
package com.talnenia.connect.admin.views.fees.adapter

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
import com.talnenia.connect.admin.model.fees.RespIndividualFees
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.utils.TimeUtility

class InstallmentsAdapter(
    val context:Context,
    val list:List<RespIndividualFees>,
    val mListener: DualEventListeners):RecyclerView.Adapter<InstallmentsAdapter.VieHolder>() {

    class VieHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val imgDrop: ImageView = itemView.findViewById(ViewIds.imgDrop)
        val llExapanded: LinearLayout = itemView.findViewById(ViewIds.llExapanded)
        val cdInstallments: CardView = itemView.findViewById(ViewIds.cdInstallments)

        val tvAmount: TextView = itemView.findViewById(ViewIds.tvAmount)
        val tvPaymentDate: TextView = itemView.findViewById(ViewIds.tvPaymentDate)
        val tvDesc: TextView = itemView.findViewById(ViewIds.tvDesc)
        val tvPaymentType: TextView = itemView.findViewById(ViewIds.tvPaymentType)
        val tvReminderDate: TextView = itemView.findViewById(ViewIds.tvReminderDate)
        val tvEdit: TextView = itemView.findViewById(ViewIds.tvEdit)
        val tvDelete: TextView = itemView.findViewById(ViewIds.tvDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.created_installment_adapter,parent,false)
        return VieHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        // Expanded state lives only in the view, so each bind starts the row collapsed.
        holder.llExapanded.visibility = View.GONE
        holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_expand))
        // The toggle checks the current visibility, so a tap on a collapsed card shows the details
        // with ic_dropdown, and a second tap hides them again with ic_expand.
        holder.cdInstallments.setOnClickListener {
            if(holder.llExapanded.visibility == View.VISIBLE){
                holder.llExapanded.visibility = View.GONE
                holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_expand))
            }else{
                holder.llExapanded.visibility = View.VISIBLE
                holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_dropdown))
            }
        }
        // Delete sends action code 1 and edit sends 2, both with the position this row had when it
        // was bound, not a value read at click time.
        holder.tvDelete.setOnClickListener {
            mListener.click(position,1)
        }

        holder.tvEdit.setOnClickListener {
            mListener.click(position,2)
        }

        // An amount of 1500 is shown as "Rs. 1500/-".
        holder.tvAmount.text = "Rs. ${list[position].amount}/-"
        // paymentDate, status and reminderDate are all unwrapped with !!, so any of them being
        // null throws NullPointerException during the bind.
        holder.tvPaymentDate.text = "Payment Date: "+ TimeUtility.getLocalFromUTC(list[position].paymentDate!!)
        holder.tvDesc.text = list[position].description
        // A true status shows "Paid" and a false status shows "Due".
        if(list[position].status!!){
            holder.tvPaymentType.text = "Paid"
        }else{
            holder.tvPaymentType.text = "Due"
        }
        holder.tvReminderDate.text = "Reminder Date : "+ TimeUtility.getLocalFromUTC(list[position].reminderDate!!)
    }
}
