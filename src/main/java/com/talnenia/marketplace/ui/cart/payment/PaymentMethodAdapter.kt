/*
 * Binds each PaymentMethod's icon, name and description into a row, in list order, and passes the
 * tapped method to the PaymentMethodClickListener given to the constructor.
 */
package com.talnenia.marketplace.ui.cart.payment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.marketplace.R

/** The payment methods list; a tap reports the method. */
class PaymentMethodAdapter(
    private val context: Context,
    private val methods: List<PaymentMethod>,
    private val listener: PaymentMethodClickListener
) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    interface PaymentMethodClickListener {
        fun onClick(paymentMethod: PaymentMethod)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.ivPaymentMethodIcon)
        val tvName: TextView = view.findViewById(R.id.tvPaymentMethodName)
        val tvDescription: TextView = view.findViewById(R.id.tvPaymentMethodDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_payment_method, parent, false))

    override fun getItemCount() = methods.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val method = methods[position]
        // icon is used directly as a drawable resource id.
        holder.ivIcon.setImageResource(method.icon)
        holder.tvName.text = method.name
        holder.tvDescription.text = method.description
        // Reports the method object captured at bind time, not its position.
        holder.itemView.setOnClickListener { listener.onClick(method) }
    }
}
