/*
 * Shows a bottom sheet of row actions for one admin content item, video section or lecture, and
 * routes each tap to whoever handles it. The action type, id and URL are stored in the fragment's
 * arguments bundle and read back by property getters each time they are used. onViewCreated picks
 * a branch by type, makes visible the rows that branch needs, and wires listeners that either call
 * a static interface on the owning list activity or post an EventBus event, then dismiss the
 * sheet. The close icon is wired after the branch, so it dismisses the sheet whatever the type.
 */
package com.talnenia.connect.admin.views.content.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.views.content.activity.AdminContentListActivity
import com.talnenia.connect.admin.views.content.activity.VideoLectureListActivity
import com.talnenia.connect.admin.views.content.activity.VideoSectionListActivity
import com.talnenia.connect.admin.views.zoom.ActionType
import com.talnenia.connect.utils.events.LectureDeleteEvent
import com.talnenia.connect.utils.events.LecturePlayEvent

import org.greenrobot.eventbus.EventBus

class VideoActionFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * The getters read the bundle on every access instead of caching a field, so the values come
     * back after the system recreates the fragment and restores its arguments. requireArguments
     * throws if no bundle was set, and the !! throws if a key is missing.
     */
    private val type: ActionType get() = requireArguments().getSerializable("type") as ActionType
    private val commonId: String get() = requireArguments().getString("commonId")!!
    private val videoURL: String get() = requireArguments().getString("videoURL")!!

    /**
     * The empty primary constructor is what the framework calls when it recreates the fragment, so
     * this constructor only fills the arguments bundle and keeps no state in fields.
     */
    constructor(
        type: ActionType,
        commonId: String,
        videoURL: String
    ) : this() {
        arguments = bundleOf("type" to type, "commonId" to commonId, "videoURL" to videoURL)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_action_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any ActionType not listed falls into the empty else branch, which leaves only the close
        // icon wired.
        when (type) {
            ActionType.CONTENT -> {
                // For CONTENT the play row is relabelled as a download row, and its divider view2
                // is shown with it.
                requireView().findViewById<TextView>(ViewIds.tvPlayAction).text = getString(R.string.download)
                requireView().findViewById<TextView>(ViewIds.tvPlayAction).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.view2).visibility = View.VISIBLE

                requireView().findViewById<TextView>(ViewIds.tvPlayAction).leftDrawable(R.drawable.ic_download,32)

                requireView().findViewById<TextView>(ViewIds.tvPlayAction).setOnClickListener {
                    // Download and view pass videoURL, while edit and delete pass commonId.
                    AdminContentListActivity.adminContentListInterface.onDownload(videoURL)
                    dismiss()
                }


                requireView().findViewById<TextView>(ViewIds.tvEditAction).setOnClickListener {
                    AdminContentListActivity.adminContentListInterface.onEdit(commonId)
                    dismiss()
                }

                requireView().findViewById<TextView>(ViewIds.tvDeleteAction).setOnClickListener {

                    AdminContentListActivity.adminContentListInterface.onDelete(commonId)
                    dismiss()
                }
            }
            ActionType.VIEWABLE_CONTENT -> {
                // This mirrors the CONTENT branch, except that the play row becomes a view action
                // with an eye icon and calls onView instead of onDownload.
                requireView().findViewById<TextView>(ViewIds.tvPlayAction).text = "View"
                requireView().findViewById<TextView>(ViewIds.tvPlayAction).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.view2).visibility = View.VISIBLE

                requireView().findViewById<TextView>(ViewIds.tvPlayAction).leftDrawable(R.drawable.zm_mm_template_eye_icon,32)

                requireView().findViewById<TextView>(ViewIds.tvPlayAction).setOnClickListener {
                    AdminContentListActivity.adminContentListInterface.onView(videoURL)
                    dismiss()
                }
                requireView().findViewById<TextView>(ViewIds.tvEditAction).setOnClickListener {
                    AdminContentListActivity.adminContentListInterface.onEdit(commonId)
                    dismiss()
                }

                requireView().findViewById<TextView>(ViewIds.tvDeleteAction).setOnClickListener {

                    AdminContentListActivity.adminContentListInterface.onDelete(commonId)
                    dismiss()
                }

            }
            // SECTION wires only edit and delete and changes no visibility, so the play and stats
            // rows stay as the layout declares them.
            ActionType.SECTION -> {
                requireView().findViewById<TextView>(ViewIds.tvEditAction).setOnClickListener {
                    VideoSectionListActivity.videoSectionInterface.onEdit(commonId)
                    dismiss()
                }

                requireView().findViewById<TextView>(ViewIds.tvDeleteAction).setOnClickListener {
                    VideoSectionListActivity.videoSectionInterface.onDelete(commonId)

                    dismiss()
                }
            }
            ActionType.LECTURE -> {
                // LECTURE is the only branch that shows the stats row and its divider view4,
                // alongside the play row and view2.
                requireView().findViewById<TextView>(ViewIds.tvPlayAction).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.view2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tvStatsAction).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.view4).visibility = View.VISIBLE

                requireView().findViewById<TextView>(ViewIds.tvPlayAction).setOnClickListener {
                    // Play and delete go out as EventBus events to whatever subscriber is
                    // registered on the default bus, while stats and edit call the lecture list
                    // activity's static interface directly.
                    EventBus.getDefault().post(LecturePlayEvent(videoURL))
                    dismiss()
                }

                requireView().findViewById<TextView>(ViewIds.tvStatsAction).setOnClickListener {

                    VideoLectureListActivity.lectureListInterface.onVisitStats(commonId)
                    dismiss()
                }


                requireView().findViewById<TextView>(ViewIds.tvEditAction).setOnClickListener {

                    VideoLectureListActivity.lectureListInterface.onEdit(commonId)
                    dismiss()
                }


                requireView().findViewById<TextView>(ViewIds.tvDeleteAction).setOnClickListener {
                    EventBus.getDefault().post(LectureDeleteEvent(commonId))
                    dismiss()
                }
            }
            else -> {}
        }




        // This uses the view parameter instead of requireView; both refer to the same root
        // inflated in onCreateView.
        view.findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

    }

    // Puts the drawable at the left of the text, scaled to size x size pixels
    private fun TextView.leftDrawable(@DrawableRes id: Int = 0, size: Int) {
        // setCompoundDrawables uses the drawable's current bounds instead of its intrinsic size,
        // so setBounds has to run first; with size 32 the bounds become (0, 0, 32, 32).
        val drawable = resources.getDrawable(id)
        drawable?.setBounds(0, 0, size, size)
        setCompoundDrawables(drawable, null, null, null)
    }
}
