/*
 * Shows one parent message in a bottom sheet and sends the admin's typed reply through
 * ParentMessageViewModel.replyToMessage, keyed by the message id passed in through newInstance.
 * The view model answers through three LiveData streams watched in setupObservers. The loader
 * stream swaps the reply button for a progress bar, and the error stream shows an error. The
 * response stream shows the server message, posts a DismissEvent on EventBus and closes the sheet.
 * onDestroy asks the view model to dispose its elements.
 */
package com.talnenia.connect.admin.views.parent.messages.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespReplyToMessage
import com.talnenia.connect.admin.views.parent.messages.viewmodel.ParentMessageViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ReplyParentMessageFragment : RoundedBottomSheetDialogFragment() {

    private val messageViewModel : ParentMessageViewModel by viewModel()
    private val utils : Utils by inject()

    /**
     * Filled from the arguments in onCreate; each falls back to an empty string when its argument
     * is absent, so the views and the request never receive null.
     */
    private var messageId : String = ""
    private var message : String = ""
    private var parentName : String = ""

    companion object {
        private const val MESSAGE_ID = "message_id"
        private const val MESSAGE = "message"
        private const val PARENT_NAME = "parent_name"
         /**
          * Storing the values in the arguments bundle, rather than in constructor parameters, lets
          * onCreate read them back after the system recreates the fragment.
          */
         fun newInstance(
            messageId: String,
            message: String,
            parentName: String
        ) : ReplyParentMessageFragment {
            val fragment = ReplyParentMessageFragment()
            fragment.arguments = bundleOf(
                MESSAGE_ID to messageId,
                MESSAGE to message,
                PARENT_NAME to parentName,
            )
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messageId = arguments?.getString(MESSAGE_ID,"") ?: ""
        message = arguments?.getString(MESSAGE,"") ?: ""
        parentName = arguments?.getString(PARENT_NAME,"") ?: ""
    }

   override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reply_admin_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered before any click can start a request, and they are bound to
        // viewLifecycleOwner so they stop delivering once the view is destroyed.
        setupObservers()

        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(ViewIds.tvParentName).text = parentName
        requireView().findViewById<TextView>(ViewIds.tvMessage).text = message

        requireView().findViewById<MaterialButton>(ViewIds.btnReply).setOnClickListener {
            // Text made only of whitespace counts as blank, so no request is sent and the field
            // shows an inline error instead.
            if(requireView().findViewById<EditText>(ViewIds.etReply).text.toString().isNotBlank()) {
                messageViewModel.replyToMessage(
                    messageId,
                    requireView().findViewById<EditText>(ViewIds.etReply).text.toString()
                )
            } else{
                requireView().findViewById<EditText>(ViewIds.etReply).error = "Enter reply message"
            }
        }


    }

    private fun setupObservers() {
        // On a successful reply, shows the server's message (an empty string if null), posts a
        // DismissEvent for any EventBus subscriber, then closes the sheet.
        messageViewModel.replyToMessageResponse.observe(viewLifecycleOwner){
            utils.showMessage(it.message ?: "")
            EventBus.getDefault().post(DismissEvent(1))
            dismiss()
        }

        messageViewModel.replyToMessageLoader.observe(viewLifecycleOwner){
            // While loading, the progress bar takes the reply button's place, so a second tap
            // cannot send a duplicate reply.
            requireView().findViewById<ProgressBar>(ViewIds.pbReply).visibility = if(it) View.VISIBLE else View.GONE
            requireView().findViewById<MaterialButton>(ViewIds.btnReply).visibility = if(it) View.GONE else View.VISIBLE
        }

        messageViewModel.replyToMessageError.observe(viewLifecycleOwner){
            utils.showError(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        messageViewModel.disposeElements()
    }
}
