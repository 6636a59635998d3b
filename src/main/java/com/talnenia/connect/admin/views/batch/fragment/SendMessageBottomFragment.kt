/*
 * Shows a bottom sheet where the admin types a message, then hands the text to the static
 * studentProfileInterface on BatchStudentProfileActivity. flag chooses between sending the message
 * to phoneNum and sending a notification. The interface must already be assigned when Send is
 * tapped, because the sheet calls it directly.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.batch.activity.BatchStudentProfileActivity

class SendMessageBottomFragment() :
    RoundedBottomSheetDialogFragment() {
    /**
     * Both values come from the arguments that the two-argument constructor sets, so they survive
     * recreation. getInt returns 0 when "flag" is absent.
     */
    private val phoneNum: String get() = requireArguments().getString("phoneNum")!!
    private val flag: Int get() = requireArguments().getInt("flag")

    constructor(phoneNum: String, flag: Int) : this() {
        arguments = bundleOf("phoneNum" to phoneNum, "flag" to flag)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_send_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(com.connect.talnenia.R.id.btnSendMessage).setOnClickListener {
            val message =
                requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etMessage).text.toString()
            // A blank message puts an error on the field and leaves the sheet open.
            if (message.isNotBlank()) {
                // With flag 0 the text goes to onMessageSend with the phone number. With flag 1 it
                // goes to onNotifyStudent and phoneNum is unused. Any other flag does nothing, and
                // the sheet stays open.
                if (flag == 0) {
                    BatchStudentProfileActivity.studentProfileInterface.onMessageSend(
                        message,
                        phoneNum
                    )
                    dismiss()
                } else if (flag == 1) {
                    BatchStudentProfileActivity.studentProfileInterface.onNotifyStudent(
                        message
                    )
                    dismiss()
                }
            } else {
                requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etMessage).error =
                    "Enter message"
            }
        }
    }
}
