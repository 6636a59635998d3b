/*
 * Shows a bottom sheet of instructions for the parent bulk-upload sheet and, when the button is
 * tapped, starts a download of one link through FileDownloader. The link arrives only through the
 * arguments bundle built by newInstance and is read in onCreate. The tap first checks the
 * write-external-storage permission. If it is not granted, requestWritePermission asks for it,
 * sometimes after a rationale dialog. If it is granted, the download starts. The request is made
 * on the host activity, so its result is delivered to that activity.
 */
package com.talnenia.connect.admin.views.parent.bulkupload.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnGetStarted
import com.connect.talnenia.R.id.tvHeading
import com.connect.talnenia.R.id.tvLine1
import com.connect.talnenia.R.id.tvLine2
import com.connect.talnenia.R.id.tvLine3
import com.connect.talnenia.R.id.tvLine4
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.utils.FileDownloader

class ParentBulkUploadDownloadInfoFragment : RoundedBottomSheetDialogFragment() {
    /**
     * Request code that identifies this permission request in the host activity's result callback.
     */
    private val WRITE_PERMISSION_CODE = 1001
    private var link: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves the link empty rather than null.
        link = arguments?.getString(DOWNLOAD_LINK) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater
            .inflate(R.layout.fragment_parent_portal_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(tvHeading).apply {
            text =
                getString(R.string.upload_the_parent_s_number_in_bulk_register_them_on_the_platform)
            // Gravity is set at runtime, so the heading is start-aligned whatever alignment the
            // layout gives it.
            gravity = Gravity.START
        }

        view.findViewById<TextView>(tvLine1).text =
            getString(R.string.provide_atleast_1_number_of_each_student_s_parents)

        view.findViewById<TextView>(tvLine2).text =
            getString(R.string.provide_maximum_of_3_numbers_of_a_parent)

        view.findViewById<TextView>(tvLine3).text =
            getString(R.string.name_of_the_parent_is_optional_but_we_recommend_it)

        view.findViewById<TextView>(tvLine4).text =
            getString(R.string.please_do_not_remove_the_student_s_registered_phone_number_from_the_excel_sheet)

        view.findViewById<MaterialButton>(btnGetStarted).apply {
            // The label is replaced at runtime rather than taken from the layout.
            text = "Proceed to Download"
            setOnClickListener {
                // The download goes ahead only when the permission check reports granted. Any
                // other result leads to a permission request instead.
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestWritePermission()
                } else FileDownloader.downloadAll(
                    listOf(link),
                    requireActivity()
                )
            }

        }
    }

    /**
     * When the system says a rationale should be shown, a non-cancelable dialog explains the need
     * and asks again only after OK is pressed. Otherwise the system prompt is shown at once. Both
     * paths use the same request code.
     */
    private fun requestWritePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            AlertDialog.Builder(requireContext())
                .setMessage("Please provide permission to download the file")
                .setPositiveButton("OK") { _, _ ->
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        WRITE_PERMISSION_CODE
                    )
                }
                .setCancelable(false)
                .show()
        } else {
            // Requesting the permission
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                WRITE_PERMISSION_CODE
            )
        }
    }

    companion object {
        private const val DOWNLOAD_LINK = "download_link"

        /**
         * Storing the link in arguments lets it survive the fragment being recreated, since
         * onCreate reads it back from there.
         */
        fun newInstance(link: String): ParentBulkUploadDownloadInfoFragment {
            return ParentBulkUploadDownloadInfoFragment().apply {
                arguments = bundleOf(DOWNLOAD_LINK to link)
            }
        }
    }

}
