/*
 * Shows a rounded bottom sheet with edit and delete actions for one content folder, using the
 * shared action layout with its play and stats rows hidden. The folder is stored in the fragment
 * arguments and read back each time it is used. Edit is posted as an event on the default EventBus
 * for whichever subscriber handles it. Delete passes the folder id to AdminContentActivity's
 * static contentActionInterface. Either way, the sheet then dismisses itself.
 */
package com.talnenia.connect.admin.views.content.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.views.content.activity.AdminContentActivity
import com.talnenia.connect.model.content.RespBatchWiseContent
import com.talnenia.connect.utils.events.FolderEditEvent
import com.connect.talnenia.R.id as ViewIds
import org.greenrobot.eventbus.EventBus

/** Edit or delete one content folder: edit posts a FolderEditEvent, delete asks for confirmation first. */
class ContentFolderActionFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * Read from the arguments on every access. The !! throws if nothing was stored under "folder",
     * for example when the sheet was built with the no-argument constructor alone.
     */
    private val folder: RespBatchWiseContent get() = requireArguments().getParcelable<RespBatchWiseContent>("folder")!!

    /**
     * Stores the folder in the arguments bundle rather than in a field, because the framework
     * rebuilds the fragment through the no-argument constructor and restores only its arguments.
     */
    constructor(folder: RespBatchWiseContent) : this() {
        arguments = bundleOf("folder" to folder)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_action_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.tvPlayAction).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.tvStatsAction).visibility = View.GONE
        view.findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismiss() }
        view.findViewById<TextView>(ViewIds.tvEditAction).setOnClickListener {
            EventBus.getDefault().post(FolderEditEvent(folder))
            dismiss()
        }
        view.findViewById<TextView>(ViewIds.tvDeleteAction).setOnClickListener {
            // A null folderId is sent on as an empty string.
            AdminContentActivity.contentActionInterface.onDeleteConfirmation(folder.folderId.orEmpty())
            dismiss()
        }
    }
}
