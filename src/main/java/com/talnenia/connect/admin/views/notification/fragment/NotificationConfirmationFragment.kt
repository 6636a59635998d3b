/*
 * Shows a confirmation bottom sheet that states how many students will receive the notification
 * and offers Cancel and Send. The count comes from the shared view model's totalUsers, read once,
 * with 0 if it is unset. Send posts DismissEvent(1) on the default EventBus and closes the sheet,
 * leaving the sending to whatever subscribes to that event. setupObservers connects the loader,
 * error and response LiveData to the progress bar, the button visibility, messages and dismissal.
 */
package com.talnenia.connect.admin.views.notification.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.views.notification.viewmodel.CreateNotificationViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

class NotificationConfirmationFragment : RoundedBottomSheetDialogFragment() {
    private val notificationViewModel: CreateNotificationViewModel by sharedViewModel()
    private val utils: Utils by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The count is read once when the view is created, so later changes to totalUsers do not
        // update this text.
        requireView().findViewById<TextView>(ViewIds.tvNumStudents).text =
            "You are sending notifications to ${
                notificationViewModel.totalUsers.value ?: 0
            } students"
        requireView().findViewById<MaterialButton>(ViewIds.btnCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnSend).setOnClickListener {
           // The sheet sends nothing itself; posting the event with flag 1 is how the request is
           // handed on.
           EventBus.getDefault().post(DismissEvent(1))
           dismiss()
        }

    }

    private fun setupObservers() {
        // These observers use the fragment as lifecycle owner, not viewLifecycleOwner.
        notificationViewModel.sendNotificationLoader.observe(this) {
            requireView().findViewById<ProgressBar>(ViewIds.pbSend).isVisible = it
            // While loading, the progress bar replaces the Send button, so Send cannot be tapped
            // again during a send.
            requireView().findViewById<MaterialButton>(ViewIds.btnSend).isGone = it
        }
        notificationViewModel.sendNotificationError.observe(this) {
            utils.showError(it)
            dismiss()
        }
        notificationViewModel.sendNotificationResponse.observe(this) {
            // Falls back to a fixed message when the response or its message is null.
            utils.showMessage(it.response?.message ?: "Notification sent")
            dismiss()
        }
    }

    companion object {
        fun newInstance(): NotificationConfirmationFragment {
            return NotificationConfirmationFragment()
        }
    }
}
