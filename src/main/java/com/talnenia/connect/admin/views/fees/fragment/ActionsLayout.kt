/*
 * Shows a bottom sheet of three actions for one fee entry and reports the tapped one through
 * EventListeners.click: 1 for notify, 2 for edit date and 3 for delete. The three-argument
 * constructor stores the listener in a field and puts the flags in the arguments bundle. The
 * getters read the flags back from that bundle, so the flags survive recreation but the listener
 * does not.
 */
package com.talnenia.connect.admin.views.fees.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.utility.EventListeners

class ActionsLayout() :
    RoundedBottomSheetDialogFragment() {
    private val type: String get() = requireArguments().getString("type")!!
    val showingPending: Boolean get() = requireArguments().getBoolean("showingPending")
    lateinit var mListener: EventListeners

    constructor(type: String, showingPending: Boolean, mListener: EventListeners) : this() {
        this.mListener = mListener
        arguments = bundleOf("type" to type, "showingPending" to showingPending)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the system recreates the sheet through the no-argument constructor, mListener is
        // never set, so the sheet closes instead of showing actions with no listener.
        if (!::mListener.isInitialized) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.actions_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Notify is only offered for pending entries; its click listener is still attached below,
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
        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivClose).setOnClickListener { dialog!!.dismiss() }

    }


}
