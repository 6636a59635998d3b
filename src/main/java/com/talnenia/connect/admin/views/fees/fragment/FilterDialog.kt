/*
 * Shows an untitled dialog with two cards that switch between pending payments and the defaulters
 * list. The choice goes back through EventListeners.click: 1 for the ascending card and 2 for the
 * descending card. Each showDialog call builds a new Dialog, and tapping either card closes it.
 */
package com.talnenia.connect.admin.views.fees.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Window
import androidx.cardview.widget.CardView
import com.chirm.connect.R
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.customviews.RegularTextView

class FilterDialog(
    val mListener: EventListeners,
    val showingPending: Boolean,
) {
    fun showDialog(activity: Context) {
        var dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.sort_dialog_layout)

        val cdAscending = dialog.findViewById<CardView>(R.id.cdAscending)
        val cdDescending = dialog.findViewById<CardView>(R.id.cdDescending)

        val rtvOldest = dialog.findViewById<RegularTextView>(R.id.rtvOldest)

        val rtvLatest = dialog.findViewById<RegularTextView>(R.id.rtvLatest)

        // The card for the mode now shown gets the highlight colour and the other is white: true
        // marks cdDescending and false marks cdAscending.
        if (showingPending) {
            cdDescending.setCardBackgroundColor(Color.parseColor("#0088ff"))
            cdAscending.setCardBackgroundColor(Color.parseColor("#FFFFFF"))
        } else {
            cdDescending.setCardBackgroundColor(Color.parseColor("#FFFFFF"))
            cdAscending.setCardBackgroundColor(Color.parseColor("#0088ff"))
        }

        // These labels are set in code, replacing any text the layout gives these views.
        rtvOldest.text = "Pending Payments"
        rtvLatest.text = "Defaulters List"


        cdAscending.setOnClickListener {
            mListener.click(1)
            dialog.dismiss()
        }
        cdDescending.setOnClickListener {
            mListener.click(2)
            dialog.dismiss()
        }

        dialog.show()

    }
}
