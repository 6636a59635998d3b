/*
 * Bottom sheet that shows a parent's and a student's name and phone. newInstance packs the four
 * strings into the arguments, and onCreate reads them back, using "-" for any missing key.
 * onViewCreated then writes them into four text views.
 */
package com.talnenia.connect.admin.views.pendingrequest.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment

class PendingParentDetailsFragment : RoundedBottomSheetDialogFragment() {
    /**
     * These defaults are replaced in onCreate before the view exists, so onViewCreated sees either
     * the argument values or "-".
     */
    private var pName = ""
    private var pPhone = ""
    private var sName = ""
    private var sPhone = ""

    companion object {
        private const val P_NAME = "p_name"
        private const val P_PHONE = "p_phone"
        private const val S_NAME = "s_name"
        private const val S_PHONE = "s_phone"

        fun newInstance(pName: String, pPhone: String, sName: String, sPhone: String): PendingParentDetailsFragment {
            return PendingParentDetailsFragment().apply {
                arguments = bundleOf(
                    P_NAME to pName,
                    P_PHONE to pPhone,
                    S_NAME to sName,
                    S_PHONE to sPhone
                )
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A key missing from the arguments, or no arguments at all, yields "-".
        pName = arguments?.getString(P_NAME)?: "-"
        pPhone = arguments?.getString(P_PHONE)?: "-"
        sName = arguments?.getString(S_NAME)?: "-"
        sPhone = arguments?.getString(S_PHONE)?: "-"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pending_parent_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The close icon dismisses the sheet. Nothing is returned to the caller.
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        // A value that is empty or only whitespace is also shown as "-", so no field is left
        // blank. For example, newInstance("", "123", "A", "456") shows "-" as the parent name.
        requireView().findViewById<TextView>(ViewIds.tvParentName).text = if (pName.isNotBlank()) pName else "-"
        requireView().findViewById<TextView>(ViewIds.tvParentPhone).text = if (pPhone.isNotBlank()) pPhone else "-"
        requireView().findViewById<TextView>(ViewIds.tvStudentName).text = if (sName.isNotBlank()) sName else "-"
        requireView().findViewById<TextView>(ViewIds.tvStudentPhone).text = if (sPhone.isNotBlank()) sPhone else "-"
    }


}
