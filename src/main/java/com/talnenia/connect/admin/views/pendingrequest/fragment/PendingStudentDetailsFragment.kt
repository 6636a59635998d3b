/*
 * Shows a student's name, phone and email in a read-only bottom sheet, with a close icon that
 * dismisses it. The values travel through the argument bundle from newInstance, are copied into
 * fields in onCreate, and are written to the text views in onViewCreated.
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

class PendingStudentDetailsFragment : RoundedBottomSheetDialogFragment() {

    private var sName = ""
    private var sPhone = ""
    private var sEmail = ""

    companion object {
        private const val S_NAME = "s_name"
        private const val S_PHONE = "s_phone"
        private const val S_EMAIL = "s_email"

        fun newInstance(sName: String, sPhone: String, sEmail: String) = PendingStudentDetailsFragment().apply {
            arguments = bundleOf(
                S_NAME to sName,
                S_PHONE to sPhone,
                S_EMAIL to sEmail
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key gives "-" here. An empty or blank string that was passed in is
        // replaced with "-" only later, when the text is set.
        sName = arguments?.getString(S_NAME) ?: "-"
        sPhone = arguments?.getString(S_PHONE) ?: "-"
        sEmail = arguments?.getString(S_EMAIL) ?: "-"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_pending_student_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismiss() }

        // ifBlank catches strings that are empty or whitespace only, so every row shows either
        // real text or "-".
        requireView().findViewById<TextView>(ViewIds.tvName).text = sName.ifBlank { "-" }
        requireView().findViewById<TextView>(ViewIds.tvPhone).text = sPhone.ifBlank { "-" }
        requireView().findViewById<TextView>(ViewIds.tvEmail).text = sEmail.ifBlank { "-" }

    }

}
