/*
 * Lists subscription packages in a RecyclerView, one row per entry of the given list, showing its
 * title, amount and validity. Tapping a row's buy view reports only that row's position to the
 * listener, which has to look the package up in the same list.
 */
package com.talnenia.connect.views.payment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.payment.RespSubscriptionPkg
import com.talnenia.connect.utils.ChapterSelectListner

class SubscriptionPackageAdapter(
    val context: Context,
    val list: MutableList<RespSubscriptionPkg>,
    private  val mListner: ChapterSelectListner
    ) :
    RecyclerView.Adapter<SubscriptionPackageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with attachToRoot false, so RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.subscription_package_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
            return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvTitle.text = list[position].title
        // For example, amount 499 is shown as "499 /-", and validity 30 is shown as "30 days".
        holder.tvAmount.text = "${list[position].amount} /-"
        holder.tvDuration.text = "${list[position].validity} days"

        holder.pkgBuy.setOnClickListener{
            // The position is captured when the row is bound, so the click reports the index the
            // row had at bind time.
            mListner.click(position)
        }

    }

    /**
     * Looks up each row's views once, when the row is created, so binding only sets text and
     * listeners.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tvTitle = itemView.findViewById<TextView>(ViewIds.pkgTitle)
        val tvAmount = itemView.findViewById<TextView>(ViewIds.pkgAmount)
        val tvDuration = itemView.findViewById<TextView>(ViewIds.pkgValidity)
        val pkgCard = itemView.findViewById<RelativeLayout>(ViewIds.pkgCard)
        val pkgBuy = itemView.findViewById<TextView>(ViewIds.pkgBuy)

    }
}
