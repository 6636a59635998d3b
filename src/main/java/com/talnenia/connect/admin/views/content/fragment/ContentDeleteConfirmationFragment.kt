package com.talnenia.connect.admin.views.content.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.utils.events.FolderDeleteEvent
import com.connect.talnenia.R.id as ViewIds
import org.greenrobot.eventbus.EventBus

/** Asks before a folder, class or section is deleted; yes posts a FolderDeleteEvent with its id. */
class ContentDeleteConfirmationFragment() : RoundedBottomSheetDialogFragment() {
    // A field, not a getter: a getter would be a getId() method beside Fragment's own getId().
    private lateinit var id: String

    constructor(id: String) : this() {
        this.id = id
        arguments = bundleOf("id" to id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::id.isInitialized) id = requireArguments().getString("id")!!
    }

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
