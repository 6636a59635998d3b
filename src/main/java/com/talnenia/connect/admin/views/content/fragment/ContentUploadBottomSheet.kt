/*
 * Shows an admin upload bottom sheet in one of two modes, chosen by a sheet type passed through
 * newInstance: a selector for picking a file or an image, or a view of one chosen file with an
 * upload button. onCreate reads the type and file name from the arguments. onViewCreated then
 * shows the matching section and wires the buttons. Each button reports its choice by posting an
 * event on the default EventBus and then closes the sheet. The downloadable switch only updates a
 * field, which is read when the upload event is posted.
 */
package com.talnenia.connect.admin.views.content.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.utils.events.FileEvent
import com.talnenia.connect.utils.events.FileUploadEvent
import com.talnenia.connect.utils.events.ImgEvent
import com.connect.talnenia.R.id as ViewIds
import org.greenrobot.eventbus.EventBus

class ContentUploadBottomSheet : RoundedBottomSheetDialogFragment() {

    // layout view
    lateinit var layoutView: View

    // variables for showing the sheet type
    private var sheetType: Int = -1
    /**
     * Stays empty unless the sheet type is SHEET_TYPE_FILE_VIEW.
     */
    private var fileName: String = ""

    // boolean value to check if the current file type-  downloadable or not
    private var isDownloadable: Boolean = false

    companion object {
        const val SHEET_TYPE_SELECTOR: Int = 0
        const val SHEET_TYPE_FILE_VIEW = 1

        const val KEY_SHEET_TYPE = "sheet type"
        const val KEY_FILE_NAME = "filename"


        /**
         * Stores the type and file name in the arguments, and onCreate reads them back from there.
         * A sheet built with the plain constructor has no arguments, so it keeps type -1 and an
         * empty name.
         */
        fun newInstance(sheetType :Int, fileName : String) : ContentUploadBottomSheet{
            val args = Bundle().apply {
                putInt(KEY_SHEET_TYPE, sheetType)
                putString(KEY_FILE_NAME, fileName)
            }
            return ContentUploadBottomSheet().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        layoutView = inflater.inflate(R.layout.bottomsheet_content_admin, container, false)
        return layoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Relies on onCreate having set sheetType first. Any other value, such as the default -1,
        // changes neither section and leaves the visibility defined in the layout.
        when(sheetType) {
            SHEET_TYPE_SELECTOR -> {
                layoutView.findViewById<LinearLayout>(ViewIds.ll_upload_type_selector).visibility = View.VISIBLE
                layoutView.findViewById<LinearLayout>(ViewIds.ll_uploadFile).visibility = View.GONE
            }
            SHEET_TYPE_FILE_VIEW ->{
                layoutView.findViewById<LinearLayout>(ViewIds.ll_uploadFile).visibility = View.VISIBLE
                layoutView.findViewById<LinearLayout>(ViewIds.ll_upload_type_selector).visibility = View.GONE
                layoutView.findViewById<TextView>(ViewIds.tvContentName).text = fileName
                // Only the two listed spellings match. "notes.pdf" and "NOTES.PDF" show the
                // downloadable switch, while "notes.Pdf" or "notes.docx" hide it.
                layoutView.findViewById<LinearLayout>(ViewIds.llDownloadable).visibility = if(fileName.takeLast(4) == ".pdf" || fileName.takeLast(4) == ".PDF") View.VISIBLE else View.GONE
            }
        }
        setupListners()
    }

    private fun setupListners() {
        layoutView.findViewById<MaterialButton>(ViewIds.tvButtonCancelAdminConent).setOnClickListener {
            dismiss()
        }
        layoutView.findViewById<MaterialButton>(ViewIds.tvButtonUploadAdminConent).setOnClickListener {
            // Posts the switch state at the moment of the tap. If the switch was never toggled
            // this is false, including when the switch is hidden for a non-PDF file.
            EventBus.getDefault().post(FileUploadEvent(isDownloadable))
            dismiss()
        }
        layoutView.findViewById<ImageView>(ViewIds.ivContentUploadIFile).setOnClickListener {
            EventBus.getDefault().post(FileEvent())
            dismiss()
        }
        layoutView.findViewById<ImageView>(ViewIds.ivContentUploadImage).setOnClickListener {
            EventBus.getDefault().post(ImgEvent())
            dismiss()
        }
        layoutView.findViewById<SwitchCompat>(ViewIds.switch_downloadable_content).setOnCheckedChangeListener { _, isToggled ->
            isDownloadable = isToggled
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt falls back to -1 when the key is missing. The also block stores the value in
        // sheetType before the comparison, so sheetType is set whatever type was passed. The file
        // name is read only for the file-view type.
        if (arguments != null && requireArguments().getInt(KEY_SHEET_TYPE, -1).also { sheetType = it } == SHEET_TYPE_FILE_VIEW){
            fileName = requireArguments().getString(KEY_FILE_NAME,"")
        }
    }
}
