/*
 * Shows the files of one content folder, whose id and name come in as intent extras, by fetching
 * them through the injected view model with a sort filter value. onCreate starts the first fetch,
 * then wires the sort button and attaches observers. The list, loader and error LiveData then
 * drive what is visible, and picking a sort option fetches again. Tapping a row opens a viewer
 * chosen by file extension. The download button keeps the URL and name in activity fields, so a
 * permission grant reported later to onRequestPermissionsResult can start that same download.
 */
package com.talnenia.connect.views.content.mycontentfiles.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.ui.parent.doubts.answerdoubt.BigImageActivity
import com.talnenia.connect.utils.CheckPermission
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.views.ViewPdfActivity
import com.talnenia.connect.views.content.VideosSortDialog
import com.talnenia.connect.views.content.mycontentfiles.adapter.MyContentFilesAdapterNew
import com.talnenia.connect.views.content.mycontentfiles.interfaces.ContentInterface
import com.talnenia.connect.views.content.mycontentfiles.viewmodel.MyContentFilesViewModel
import kotlinx.android.synthetic.main.activity_my_content_subfolder.*
import org.koin.android.ext.android.inject

class MyContentSubfolderActivity : AppCompatActivity() {

    private val contentViewModel: MyContentFilesViewModel by inject()
    private val utils: Utils by inject()

    var folderId: String = ""
    private var folderName: String = ""
    /**
     * Starts at 1. It is sent with the first fetch and passed to the sort dialog as its
     * preselected choice.
     */
    var filterValue= 1
    /**
     * Holds at most one URL, because download clears it before adding. A late permission grant
     * therefore downloads the row tapped last.
     */
    var downloadList = ArrayList<String>()
    var fileName: String = "File"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_content_subfolder)

        intent.getStringExtra("folderid")?.let { folderId = it }
        intent.getStringExtra("folderName")?.let { folderName = it }

        // The fetch runs before the observers are attached. A result that has already arrived is
        // still shown, because LiveData hands its current value to a new observer once it becomes
        // active.
        contentViewModel.callSubfolderWiseContentApi(folderId, filterValue)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        // A blank or missing folder name falls back to the generic contents string.
        new_toolbar.findViewById<TextView>(ViewIds.tvToolbarHeading).text = if (folderName.isNotBlank()) folderName else getString(R.string.contents)
        // The click listener is set on the whole toolbar view, so a tap anywhere on it closes the
        // screen.
        new_toolbar.setOnClickListener { super.onBackPressed() }

        sort.setOnClickListener {
                val dialog = VideosSortDialog(object : EventListeners {
                    override fun click(filterValue: Int) {
                        // Stored so the next sort dialog opens with the current choice and later
                        // fetches reuse it.
                        this@MyContentSubfolderActivity.filterValue = filterValue
                        contentViewModel.callSubfolderWiseContentApi(folderId,filterValue)
                    }
                },
                        filterValue
                )
                dialog.showDialog(this@MyContentSubfolderActivity)
        }
    }

    private fun setupObservers() {
        // Null emissions are ignored. Each non-empty list gets a new adapter over that exact list,
        // and an empty list swaps the list for the no-content panel.
        contentViewModel.subfolderFilesList.observe(this) { item ->
            item?.let {
                if (it.isNotEmpty()) {
                    ViewUtils.show(rvFiles)
                    ViewUtils.hide(ll_noContent)
                    rvFiles.adapter = MyContentFilesAdapterNew(this, it, object : ContentInterface {
                        override fun open(pos: Int) {
                            // pos indexes into the list from this same emission, which the adapter
                            // was also built on.
                            val url = Uri.parse(item[pos].url)
                            val extension = DownloadUtils.getFileExtension(this@MyContentSubfolderActivity, url)
                            // Only PDFs and the listed image types open a viewer; any other
                            // extension does nothing on tap.
                            when (extension) {
                                "pdf" -> {
                                    val intent = Intent(this@MyContentSubfolderActivity, ViewPdfActivity::class.java)
                                    intent.putExtra("url", item[pos].url)
                                    intent.putExtra("fileName", item[pos].name)
                                    startActivity(intent)
                                }
                                "png", "jpeg", "jpg", "gif" -> {
                                    val imgIntent = Intent(this@MyContentSubfolderActivity, BigImageActivity::class.java)
                                    imgIntent.putExtra("imgurl", item[pos].url)
                                    startActivity(imgIntent)
                                }
                            }
                        }

                        override fun download(pos: Int) {
                            downloadList.clear()
                            downloadList.add(item[pos].url ?: "")
                            // A null name falls back to "File". A null URL is stored as an empty
                            // string, so the list still holds one entry.
                            fileName = item[pos].name ?: "File"

                            val isPermission = CheckPermission.readAndWriteExternalStorage(this@MyContentSubfolderActivity)
                            if (!isPermission) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Runtime requests exist only from API 23 (M). The answer
                                    // arrives in onRequestPermissionsResult, which reuses
                                    // downloadList and fileName set just above.
                                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)
                                }
                            } else {
                                if (downloadList.isNotEmpty()) {
                                    DownloadUtils.downloadFiles(downloadList, fileName, this@MyContentSubfolderActivity)
                                    utils.showMessage("Downloading ...")
                                }
                            }
                        }
                    })
                } else {
                    ViewUtils.hide(rvFiles)
                    ViewUtils.show(ll_noContent)
                }
            }
        }

        contentViewModel.subfolderLoader.observe(this) {
            // While loading, the list is hidden behind the progress bar. When loading ends the
            // list is shown again, and the list and error observers then decide between list and
            // no-content panel.
            pbContent.visibility = if (it) View.VISIBLE else View.GONE
            rvFiles.visibility = if (it) View.GONE else View.VISIBLE
        }

        // Any error emission shows the no-content panel, whatever its payload.
        contentViewModel.subfolderError.observe(this) {
            ViewUtils.hide(rvFiles)
            ViewUtils.show(ll_noContent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked, and only the first result is read. That is the write
        // permission, because it comes first in the requested array.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DownloadUtils.downloadFiles(downloadList, fileName, this)
        } else {
            utils.showError("Write Access Denied")
        }
    }
}
