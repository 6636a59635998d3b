/*
 * Shows a bottom sheet with one parent's message and lets the user send a reply to it. newInstance
 * puts the message id, text and parent name into the arguments bundle, and onCreate reads them
 * back into fields. onViewCreated shows the name and text and wires the reply button to
 * replyToMessage with the stored id. The loader flag swaps the button for a progress bar. A
 * response shows its message, posts DismissEvent(1) and dismisses the sheet, while errors go to
 * utils.showError.
 */
package com.talnenia.parentmodule.ui.message.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.ui.message.viewmodel.ParentMessageViewModel
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ReplyParentMessageFragment : RoundedBottomSheetDialogFragment() {
    private val messageViewModel: ParentMessageViewModel by viewModel()
    private val utils by inject<Utils>()
    /**
     * Filled only in onCreate from the arguments; if the fragment was built without newInstance,
     * all three fields stay empty.
     */
    private var messageId = ""
    private var message: String = ""
    private var parentName: String = ""

    companion object {
        private const val MESSAGE_ID = "message_id"
        private const val MESSAGE = "message"
        private const val PARENT_NAME = "parent_name"
        /**
         * Values travel in the arguments bundle rather than constructor parameters, so they are
         * still there when the system recreates the fragment.
         */
        fun newInstance(messageId: String, message: String, parentName: String): ReplyParentMessageFragment {
            return ReplyParentMessageFragment().apply {
                arguments = bundleOf(
                    MESSAGE_ID to messageId,
                    MESSAGE to message,
                    PARENT_NAME to parentName
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default "" covers a missing key, and the elvis covers a null arguments bundle.
        messageId = arguments?.getString(MESSAGE_ID, "") ?: ""
        message = arguments?.getString(MESSAGE, "") ?: ""
        parentName = arguments?.getString(PARENT_NAME, "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.fragment_reply_parent_message,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvParentName).text = parentName
        requireView().findViewById<TextView>(R.id.tvMessage).text = message
        requireView().findViewById<MaterialButton>(R.id.btnReply).setOnClickListener {
            val reply =
                requireView().findViewById<EditText>(R.id.etReply).text.toString()
            // A reply of only whitespace, such as "   ", is blank, so it never reaches the view
            // model and the field shows an error instead.
            if (reply.isNotBlank()) {
                messageViewModel.replyToMessage(messageId, reply)
            } else {
                requireView().findViewById<EditText>(R.id.etReply).error = "Enter reply message"
            }
        }
    }

    private fun setupObservers() {
        messageViewModel.replyToMessageResponse.observe(viewLifecycleOwner) {
            // A null message in the response is shown as an empty string. Here the event is posted
            // before dismiss, which is the reverse of the order in the new-message sheet.
            utils.showMessage(it.message ?: "")
            EventBus.getDefault().post(DismissEvent(1))
            dismiss()
        }
        // While the flag is true the reply button is gone, so a second reply cannot be sent until
        // the first settles.
        messageViewModel.replyToMessageLoader.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.pbReply).visibility =
                if (it) View.VISIBLE else View.GONE
            requireView().findViewById<MaterialButton>(R.id.btnReply).visibility =
                if (it) View.GONE else View.VISIBLE
        }
        messageViewModel.replyToMessageError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }
    }

    /**
     * The view model is disposed when the fragment itself is destroyed, not just its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        messageViewModel.disposeElements()
    }
}
