/*
 * Shows a rounded bottom sheet with edit and delete actions for one video class, using the same
 * action layout as the folder sheet with play and stats hidden. The class item is stored in the
 * arguments under "classItem" and read back on each use. Edit is posted as an event on the default
 * EventBus. Delete hands the class id to AdminVideoContentActivity's static
 * adminVideoContentInterface, and both actions then close the sheet.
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
import com.talnenia.connect.admin.model.content.RespFetchVideoBatch
import com.talnenia.connect.admin.views.content.activity.AdminVideoContentActivity
import com.talnenia.connect.utils.events.VideoClassEditEvent
import com.connect.talnenia.R.id as ViewIds
import org.greenrobot.eventbus.EventBus

/** Edit or delete one video class: edit posts a VideoClassEditEvent, delete asks for confirmation first. */
class VideoClassActionFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * Reads the arguments on every access. The !! throws if nothing was stored under "classItem".
     */
    private val classItem: RespFetchVideoBatch get() = requireArguments().getParcelable<RespFetchVideoBatch>("classItem")!!

    /**
     * The bundle, not a field, holds the item, because a recreated fragment comes back through the
     * empty constructor with only its arguments restored.
     */
    constructor(classItem: RespFetchVideoBatch) : this() {
        arguments = bundleOf("classItem" to classItem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_action_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.tvPlayAction).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.tvStatsAction).visibility = View.GONE
        view.findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismiss() }
        view.findViewById<TextView>(ViewIds.tvEditAction).setOnClickListener {
            EventBus.getDefault().post(VideoClassEditEvent(classItem))
            dismiss()
        }
        view.findViewById<TextView>(ViewIds.tvDeleteAction).setOnClickListener {
            // A null _id is passed on as an empty string.
            AdminVideoContentActivity.adminVideoContentInterface.onDeleteConfirmation(classItem._id.orEmpty())
            dismiss()
        }
    }
}
