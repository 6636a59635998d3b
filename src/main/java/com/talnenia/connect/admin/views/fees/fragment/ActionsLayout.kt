package com.talnenia.connect.admin.views.fees.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.utility.EventListeners

/**
 * Bottom sheet of actions for one fee entry. Each action reports a fixed code to mListener (1
 * notify, 2 edit date, 3 delete) and then closes the sheet.
 */
class ActionsLayout
    (private val type: String, val showingPending: Boolean, val mListener: EventListeners) :
    RoundedBottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.actions_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Notify is offered only in the pending view. Its click listener is still attached below,
        // but a GONE view cannot be tapped.
        if (!showingPending)
            requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvNotify).visibility = View.GONE

        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvNotify).setOnClickListener {
            mListener.click(1)
            dialog!!.dismiss()
        }
        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvEditDate).setOnClickListener {
            mListener.click(2)
            dialog!!.dismiss()
        }
        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDeleteAction).setOnClickListener {
            mListener.click(3)
            dialog!!.dismiss()
        }
        // Closing reports nothing to mListener.
        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivClose).setOnClickListener { dialog!!.dismiss() }

    }


}
