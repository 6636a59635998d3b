/*
 * Bottom sheet that collects a text message for one mobile number and passes both to
 * EnquiryListActivity.enquiryListInterface.onSendSMS. The number is stored in the fragment
 * arguments, so it stays in the Bundle when the system rebuilds the sheet through the empty
 * constructor.
 */
package com.talnenia.connect.admin.views.enquiry.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.os.bundleOf

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.enquiry.activity.EnquiryListActivity

class MessageEnquiryBottomFragment() : RoundedBottomSheetDialogFragment() {

    constructor(mobileNum :String) : this() {
        arguments = bundleOf("mobileNum" to mobileNum)
    }

    /**
     * Read from the arguments on every access; the !! throws when the sheet was built without the
     * mobileNum constructor.
     */
    private val mobileNum: String get() = requireArguments().getString("mobileNum")!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_send_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().apply {
            findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
                dismiss()
            }
            findViewById<MaterialButton>(ViewIds.btnSendMessage).setOnClickListener {
                val message = findViewById<TextInputEditText>(ViewIds.etMessage).text.toString()
                // Whitespace-only input such as "   " counts as blank, so the sheet stays open and
                // flags the field instead of sending.
                if (message.isNotBlank()) {
                    EnquiryListActivity.enquiryListInterface.onSendSMS(mobileNum,message)
                    dismiss()
                } else
                    findViewById<TextInputEditText>(ViewIds.etMessage).error = "Enter message"
            }
        }
    }

}
