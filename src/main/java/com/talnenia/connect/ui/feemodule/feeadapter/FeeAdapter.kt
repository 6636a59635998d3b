/*
 * Binds a list of payment records to rows in a RecyclerView. onCreateViewHolder inflates a row and
 * hands the holder the click callback. onBindViewHolder passes the record at that position to the
 * holder, which sets the payment-mode icon, amount and date and routes row taps to the callback.
 */
package com.talnenia.connect.ui.feemodule.feeadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.fee.PaymentHistory
import com.talnenia.connect.utils.ImageHelper
import kotlinx.android.extensions.LayoutContainer

class FeeAdapter(
    private val feeHistory: List<PaymentHistory>,
    private val imageHelper: ImageHelper,
    private val onClick: (PaymentHistory) -> Unit
) : RecyclerView.Adapter<FeeAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is held as given and the adapter never notifies changes, so showing a new list
        // needs a new adapter, as FeeActivity builds on each result.
        holder.bindData(feeHistory[position], imageHelper)
    }

    override fun getItemCount(): Int {
        return feeHistory.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_payment_history, parent, false)
        return ViewHolder(view, onClick)
    }

    class ViewHolder(override val containerView: View, private val onClick: (PaymentHistory) -> Unit) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bindData(
            repository: PaymentHistory,
            imageHelper: ImageHelper
        ) {
            // The match is exact and case-sensitive. Any other mode clears the image.
            if(repository.modeOfPayment=="Cash")
                // Every branch sets the image, so a recycled holder never keeps the icon from its
                // previous item.
                containerView.findViewById<ImageView>(com.connect.talnenia.R.id.mode).setImageResource(R.drawable.ic_cash)
            else if(repository.modeOfPayment=="UPI")
                containerView.findViewById<ImageView>(com.connect.talnenia.R.id.mode).setImageResource(R.drawable.upi)
            else
                containerView.findViewById<ImageView>(com.connect.talnenia.R.id.mode).setImageDrawable(null)
            containerView.findViewById<RegularTextView>(com.connect.talnenia.R.id.fee_amount).text =
                repository.amount.toString()
            // Keeps the first ten characters, so "YYYY-MM-DDThh:mm:ss" shows as "YYYY-MM-DD". A
            // date shorter than ten characters throws StringIndexOutOfBoundsException.
            containerView.findViewById<RegularTextView>(com.connect.talnenia.R.id.fee_date).text =
                repository.date.substring(0, 10)
            // The listener is replaced on every bind, so a recycled row reports the record it
            // currently shows.
            containerView.setOnClickListener {
                onClick(repository)
            }
        }
    }
}
