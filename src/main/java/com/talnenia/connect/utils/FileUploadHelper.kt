/*
 * Shows a bottom sheet that either offers a choice between a document and an image, or previews
 * one chosen file and sends it to the server through an injected view model. newInstance packs the
 * dialog type, and for the uploaded type the upload body, into the arguments; onCreate reads them
 * back. setupView runs from onViewCreated, switches the visible sections and copies the body's
 * part, name and type into fields. uploadFileToServer then posts the stored part and watches the
 * view model's success and error LiveData, telling uploadListener and toggling the spinner for the
 * current file type.
 */
package com.talnenia.connect.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.data.model.analysis.UploadResponse

import okhttp3.MultipartBody

import org.koin.android.ext.android.inject

class FileUploadHelper : RoundedBottomSheetDialogFragment() {

    companion object {

        const val KEY_DIALOG_TYPE = "Dialog type"
        const val KEY_UPLOAD_BODY = "body"
        const val FILE_TYPE_IMAGE = 1
        const val FILE_TYPE_DOCUMENT = 2
        const val DIALOG_TYPE_FILE_SELECTOR = 10
        const val DIALOG_TYPE_FILE_UPLOADED = 11

        /**
         * A body passed with DIALOG_TYPE_FILE_SELECTOR is dropped, because only the uploaded type
         * stores it in the arguments.
         */
        fun newInstance(body: UploadBody?, dialogType: Int): FileUploadHelper {
            val bundle = Bundle()
            bundle.putInt(KEY_DIALOG_TYPE, dialogType)

            if (dialogType == DIALOG_TYPE_FILE_UPLOADED)
                bundle.putSerializable(KEY_UPLOAD_BODY, body)

            val fragment = FileUploadHelper()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Resolved by Koin on first access, so the view model is not looked up until an upload starts.
     */
    private val uploadViewModel: UploadFileViewModel by inject()
    private lateinit var layoutView: View
    private var dialogType = 0
    private var uploadBody: UploadBody? = null
    // Set as a property by some screens and through setUploadListener by others; one JVM name for each form.
    @set:JvmName("assignUploadListener")
    var uploadListener: FileUploadListener? = null
    /**
     * Filled by setupView from uploadBody; while it is null, uploadFileToServer sends nothing.
     */
    private var body: MultipartBody.Part? = null
    private var isAutoUpload = false
    private var fileTypeSelectorListener: FileUploadSelectorListener? = null
    /**
     * Both filename and fileType are reset by setupView; fileType 0 makes setProgress change no
     * views.
     */
    private var filename = ""
    private var fileType = 0
    /**
     * Remembers which view lifecycle already observes the LiveData, so a second tap on upload adds
     * no duplicate observers. A recreated view has a new owner and gets fresh observers.
     */
    private var observersOwner: LifecycleOwner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments dialogType stays 0, and setupView then shows the upload section as for
        // DIALOG_TYPE_FILE_UPLOADED.
        if (arguments != null) {
            dialogType = arguments!!.getInt(KEY_DIALOG_TYPE)
            if (dialogType == DIALOG_TYPE_FILE_UPLOADED)
                // The body may be absent even for DIALOG_TYPE_FILE_UPLOADED, since newInstance
                // accepts a null body; uploadBody then stays null.
                uploadBody = arguments!!.getSerializable(KEY_UPLOAD_BODY) as? UploadBody
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Kept in a lateinit field because setupView and setProgress look up their views through
        // it; calling either before this point throws.
        layoutView = inflater.inflate(R.layout.bottom_sheet_file_upload, container, false)
        return layoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the auto upload below, since it copies the part from uploadBody into
        // body.
        setupView()
        layoutView.findViewById<TextView>(ViewIds.tvButtonUploadFile).setOnClickListener {
            uploadFileToServer()
        }

        layoutView.findViewById<TextView>(ViewIds.tvButtonCancelUpload).setOnClickListener {
            dismiss()
        }

        layoutView.findViewById<ImageView>(ViewIds.btCancelImageFileupload).setOnClickListener {
            dismiss()
        }

        layoutView.findViewById<ImageView>(ViewIds.btCancelDocFileUpload).setOnClickListener {
            dismiss()
        }

        //This block automatically uploads the file without further user intervention
        if (isAutoUpload) {
            // Under auto upload with no uploadBody, body is still null and nothing is sent.
            uploadFileToServer()
        }

    }


    fun uploadFileToServer() {
        body?.let {
            uploadViewModel.uploadFileToServer(it)
            setProgress(true)
            // Identity comparison: observers are registered only for a view lifecycle that has not
            // been seen before.
            if (observersOwner !== viewLifecycleOwner) {
                observersOwner = viewLifecycleOwner
                // On success the sheet hides the spinner, passes the response URL and message to
                // the listener and closes. On error it stays open with the cancel icon back, so
                // the user can try again.
                uploadViewModel.getFileUploadLiveData().observe(viewLifecycleOwner, { response ->
                    setProgress(false)
                    showToast("File upload successful")
                    uploadListener?.onFileUploadSuccess(response.url, response.message)
                    dismiss()
                })

                uploadViewModel.getUploadErrorLiveData().observe(viewLifecycleOwner, {
                    setProgress(false)
                    showToast(it)
                    uploadListener?.onFIleUploadFailure(it)
                })
            }


        }
    }

    /**
     * Sends the part from the given body, not the stored one; a null part does nothing. The view
     * must exist, because the observers use viewLifecycleOwner and setProgress uses layoutView and
     * the stored fileType.
     */
    fun uploadFileDirectlyToServer(uploadBody: UploadBody, context: Context) {
        uploadBody.body?.let {
            uploadViewModel.uploadFileToServer(it)
            setProgress(true)
            uploadViewModel.getFileUploadLiveData().observe(viewLifecycleOwner, { response ->
                setProgress(false)
                showToast("File upload successful")
                uploadListener?.onFileUploadSuccess(response.url, response.message)
                dismiss()
            })

            uploadViewModel.getUploadErrorLiveData().observe(viewLifecycleOwner, {
                setProgress(false)
                showToast(it)
                uploadListener?.onFIleUploadFailure(it)
            })

        }
    }

    /**
     * Swaps the spinner and the cancel icon of the section that matches fileType. For example,
     * fileType 2 with true shows progressFileUpload and hides btCancelDocFileUpload. Any other
     * fileType leaves every view unchanged.
     */
    private fun setProgress(isVisible: Boolean) {
        if (fileType == FILE_TYPE_IMAGE && isVisible) {
            layoutView.findViewById<ProgressBar>(ViewIds.progressImageUpload).visibility =
                VISIBLE
            layoutView.findViewById<ImageView>(ViewIds.btCancelImageFileupload).visibility = GONE
        } else if (fileType == FILE_TYPE_IMAGE && !isVisible) {
            layoutView.findViewById<ProgressBar>(ViewIds.progressImageUpload).visibility = GONE
            layoutView.findViewById<ImageView>(ViewIds.btCancelImageFileupload).visibility = VISIBLE
        } else if (fileType == FILE_TYPE_DOCUMENT && isVisible) {
            layoutView.findViewById<ProgressBar>(ViewIds.progressFileUpload).visibility =
                VISIBLE
            layoutView.findViewById<ImageView>(ViewIds.btCancelDocFileUpload).visibility = GONE
        } else if (fileType == FILE_TYPE_DOCUMENT && !isVisible) {
            layoutView.findViewById<ProgressBar>(ViewIds.progressFileUpload).visibility = GONE
            layoutView.findViewById<ImageView>(ViewIds.btCancelDocFileUpload).visibility = VISIBLE
        }
    }

    private fun setupView() {

        filename = ""
        fileType = 0

        // Only DIALOG_TYPE_FILE_SELECTOR shows the picker row; every other value shows the upload
        // section.
        if (dialogType == DIALOG_TYPE_FILE_SELECTOR) {
            layoutView.findViewById<LinearLayout>(ViewIds.ll_upload_type_selector).visibility =
                VISIBLE
            layoutView.findViewById<LinearLayout>(ViewIds.ll_uploadFile).visibility = GONE
        } else {
            layoutView.findViewById<LinearLayout>(ViewIds.ll_upload_type_selector).visibility = GONE
            layoutView.findViewById<LinearLayout>(ViewIds.ll_uploadFile).visibility =
                VISIBLE
        }

        // The listener is read at click time, so it may be set after the view exists.
        layoutView.findViewById<ImageView>(ViewIds.ivFileUploadIFile).setOnClickListener {
            fileTypeSelectorListener?.onFileSelected()
        }
        layoutView.findViewById<ImageView>(ViewIds.ivFileUploadImage).setOnClickListener {
            fileTypeSelectorListener?.onImageSelected()
        }

        uploadBody?.let {
            filename = it.fileName
            fileType = uploadBody!!.fileType

            body = it.body

            // Under auto upload the buttons are hidden, because the upload starts without a tap.
            if (isAutoUpload) {
                layoutView.findViewById<LinearLayout>(ViewIds.llFileUploadButtons).visibility = GONE
            }

            // A fileType other than 1 or 2 leaves both preview layouts as the layout file defines
            // them.
            if (fileType == FILE_TYPE_DOCUMENT) {
                layoutView.findViewById<ConstraintLayout>(ViewIds.layout_file_upload_docs).visibility = VISIBLE
                layoutView.findViewById<ConstraintLayout>(ViewIds.layout_file_upload_image).visibility = GONE
                layoutView.findViewById<TextView>(ViewIds.tvContentName).text = filename
            }

            if (fileType == FILE_TYPE_IMAGE) {
                layoutView.findViewById<ConstraintLayout>(ViewIds.layout_file_upload_docs).visibility = GONE
                layoutView.findViewById<ConstraintLayout>(ViewIds.layout_file_upload_image).visibility = VISIBLE
                layoutView.findViewById<TextView>(ViewIds.tvFileUploadImageName).text = filename
                // imageDrawable is used as a file path; if BitmapFactory cannot decode it, it
                // returns null and the preview is left empty.
                val myBitmap = BitmapFactory.decodeFile(it.imageDrawable)
                layoutView.findViewById<ImageView>(ViewIds.ivFileUploadPreview).setImageBitmap(myBitmap)
            }


        }

    }

    fun setUploadListener(listener: FileUploadListener) {
        this.uploadListener = listener
    }

    /**
     * Read only in onViewCreated and setupView, so it must be set before the sheet's view is
     * created.
     */
    fun enableAutoUpload(autoUpload: Boolean) {
        this.isAutoUpload = autoUpload
    }

    fun setFileSelectorListener(listener: FileUploadSelectorListener) {
        this.fileTypeSelectorListener = listener
    }

    /**
     * Uses the hosting activity as the context for the short toast.
     */
    private fun showToast(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Implemented by the host that opens the real file or image picker when one of the sheet's
     * icons is tapped.
     */
    interface FileUploadSelectorListener {
        fun onFileSelected()
        fun onImageSelected()
        fun onNoSelection()
    }

    /**
     * Success gets the URL and message from the upload response; failure gets the same error text
     * that the toast shows.
     */
    interface FileUploadListener {
        fun onFileUploadSuccess(fileUrl: String, msg: String)
        fun onFIleUploadFailure(msg: String)
    }
}
