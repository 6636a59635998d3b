package com.talnenia.connect.admin.views.content.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.utils.events.FolderDeleteEvent
import com.connect.talnenia.R.id as ViewIds
import org.greenrobot.eventbus.EventBus

/** Asks before a folder, class or section is deleted; yes posts a FolderDeleteEvent with its id. */
class ContentDeleteConfirmationFragment(private val id: String) : RoundedBottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_content_delete_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(ViewIds.btnConfirmContentDelete).setOnClickListener {
            EventBus.getDefault().post(FolderDeleteEvent(id))
            dismiss()
        }
        view.findViewById<MaterialButton>(ViewIds.btnCancelContentDelete).setOnClickListener { dismiss() }
    }
}
