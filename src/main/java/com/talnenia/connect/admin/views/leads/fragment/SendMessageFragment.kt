/*
 * Shows a rounded bottom sheet where the user types a message to send to a fixed list of contacts.
 * The contacts travel in the fragment arguments, and the send button builds a ReqSendMessage and
 * hands it to BatchViewModel. Two LiveData observers report the outcome: an error shows a generic
 * message, while a response shows the server's message and closes the sheet.
 */
package com.talnenia.connect.admin.views.leads.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqSendMessage
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class SendMessageFragment() : RoundedBottomSheetDialogFragment() {

    /**
     * Stores the contacts in the arguments bundle rather than in a field, so they are restored
     * when the system recreates the fragment through the no-argument constructor.
     */
    constructor(contacts: List<String>) : this() {
        arguments = bundleOf("contacts" to ArrayList(contacts))
    }

    /**
     * Read from the arguments on each access; throws if the fragment was created without the
     * contacts key.
     */
    private val contacts: List<String> get() = requireArguments().getStringArrayList("contacts")!!

    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_send_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        batchViewModel.batchError()
            .observe(this, Observer {
                utils.showError("Some error occurred")
            })

        batchViewModel.sendMessageResponse()
            .observe(this, Observer {
                // A response without a message shows empty text, and the sheet closes on any
                // response.
                utils.showMessage(it.message ?: "")
                dismiss()
            })

        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnSendMessage).setOnClickListener {
            val text = requireView().findViewById<TextInputEditText>(ViewIds.etMessage).text.toString()
            // A blank message is not sent; the input field shows an error instead.
            if (text.isNotBlank()) {
                val requestBody = ReqSendMessage(text,
                    contacts,
                    Prefs.getString("my_organization", "")
                )

                batchViewModel.sendMessage(requestBody)
            } else {
                requireView().findViewById<TextInputEditText>(ViewIds.etMessage).error = "Enter message"
            }
        }
    }
}
