/*
 * Offers edit and delete actions for one subfolder in a bottom sheet. Edit opens
 * AddContentSubFolder with the folder's id and name as extras. Delete hands the item's position to
 * the EventListeners given at construction, and that listener carries out the deletion. Both
 * actions close the sheet.
 */
package com.talnenia.connect.admin.views.content.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.content.activity.AddContentSubFolder
import com.talnenia.connect.model.content.FilesItem
import com.connect.talnenia.R.id as ViewIds

class SubfolderActionFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * filesItem, pos and mListener are set only by the secondary constructor and are not stored in
     * the arguments. A sheet made with the no-argument constructor has none of them.
     */
    lateinit var filesItem: FilesItem
    var pos = 0
    lateinit var mListener:EventListeners

    constructor(
        filesItem: FilesItem,
        pos: Int,
        mListener:EventListeners) : this() {
        this.filesItem = filesItem
        this.pos = pos
        this.mListener = mListener
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated sheet has lost its listener, so it closes.
        if (!::mListener.isInitialized) dismiss()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_action_content, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(ViewIds.tvEditAction).setOnClickListener {

            // The sheet is dismissed right after the activity starts, so returning from that
            // screen shows the host without the sheet.
            val intent = Intent(context, AddContentSubFolder::class.java)
            intent.putExtra("folder_id", filesItem._id)
            intent.putExtra("folder_name", filesItem.name)
            startActivity(intent)
            dismiss()
        }
        requireView().findViewById<TextView>(ViewIds.tvDeleteAction).setOnClickListener {
            // Passes the position captured at construction, 0 if none was given. It is not
            // recomputed at the time of the tap.
            mListener.click(pos)
            dismiss()
        }
    }

}
