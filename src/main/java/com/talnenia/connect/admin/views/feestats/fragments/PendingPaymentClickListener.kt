/*
 * Reacts to a position click by updating the fragment's showingPending flag, header text and list
 * contents from respPendingFees; other positions change nothing.
 */
package com.talnenia.connect.admin.views.feestats.fragments

import android.widget.TextView
import com.connect.talnenia.R
import com.talnenia.connect.admin.utility.EventListeners

// Switches the list between defaulters (1) and pending payments (2).
class PendingPaymentClickListener(private val fragment: PendingPaymentStatFragment): EventListeners {
    override fun click(pos: Int) {
        when(pos){
            1 -> {
                fragment.showingPending = false
                // view!! throws if the fragment's view has not been created, so clicks must come
                // only while that view exists.
                fragment.view!!.findViewById<TextView>(R.id.tvPendingHeader).text = "Defaulters"
                fragment.setRv(fragment.respPendingFees.defaulters)
            }

            2 -> {
                fragment.showingPending = true
                fragment.view!!.findViewById<TextView>(R.id.tvPendingHeader).text = "Pending Payments"
                fragment.setRv(fragment.respPendingFees.pending)
            }
        }
    }
}
