/*
 * Shows a cancelable, title-less dialog with two cards for picking a sort order, and highlights
 * the card for the order passed in. Tapping a card sends its value to the listener and closes the
 * dialog. Ascending sends -1 and descending sends 1.
 */
package com.talnenia.connect.views.content

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Window
import androidx.cardview.widget.CardView
import com.chirm.connect.R
import com.talnenia.connect.admin.utility.EventListeners

class VideosSortDialog(val mListener: EventListeners, val filterValue: Int) {
    fun showDialog(activity: Context) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.sort_dialog_layout)

        val cdAscending = dialog.findViewById<CardView>(R.id.cdAscending)
        val cdDescending = dialog.findViewById<CardView>(R.id.cdDescending)

        // Only -1 and 1 recolor the cards. The matching card gets the highlight color and the
        // other gets white. Any other value leaves the layout's own colors.
        when (filterValue) {
            -1 ->{
                cdDescending.setCardBackgroundColor(Color.parseColor("#ffffff"))
                cdAscending.setCardBackgroundColor(Color.parseColor("#0088ff"))
            }
            1 ->{
                cdDescending.setCardBackgroundColor(Color.parseColor("#0088ff"))
                cdAscending.setCardBackgroundColor(Color.parseColor("#ffffff"))
            }
        }

        // These values are the same ones the when block reads, so passing the last pick back in as
        // filterValue highlights that card.
        cdAscending.setOnClickListener {
            mListener.click(-1)
            dialog.dismiss()
        }
        cdDescending.setOnClickListener {
            mListener.click(1)
            dialog.dismiss()
        }
        dialog.show()
    }

}
