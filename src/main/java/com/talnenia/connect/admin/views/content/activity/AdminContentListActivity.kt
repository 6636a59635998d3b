/*
 * Shows one content folder and drives every change to it. onCreate reads the folder id, name and
 * subfolder flag from the intent, wires the buttons, installs the static listener and observes
 * ContentViewModel; onResume then fetches the folder. Sheets answer through EventBus while the
 * screen is started: a file or image event opens the system picker, onActivityResult turns the
 * pick into a multipart part, and an upload event sends that part. Each file action answer shows
 * its message and refetches the folder. The static listener belongs to whichever instance
 * installed it last, which the ownListener checks keep straight.
 */
package com.talnenia.connect.admin.views.content.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.content.adapter.ContentUploadedAdapter
import com.talnenia.connect.admin.views.content.fragment.ContentDeleteConfirmationFragment
import com.talnenia.connect.admin.views.content.fragment.ContentEditFragment
import com.talnenia.connect.admin.views.content.fragment.ContentUploadBottomSheet
import com.talnenia.connect.admin.views.content.fragment.SubfolderActionFragment
import com.talnenia.connect.admin.views.content.fragment.VideoActionFragment
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.admin.views.zoom.ActionType
import com.talnenia.connect.model.content.FilesItem
import com.talnenia.connect.utils.AttachmentManager
import com.talnenia.connect.utils.FileDownloader
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FileEvent
import com.talnenia.connect.utils.events.FileUploadEvent
import com.talnenia.connect.utils.events.FolderDeleteEvent
import com.talnenia.connect.utils.events.ImgEvent
import com.talnenia.connect.utils.events.LectureEditEvent
import com.connect.talnenia.R.id as ViewIds
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * One content folder: its subfolders and files. The admin uploads a file or an image into it, adds a subfolder (top
 * folders only, `subfolder` true), renames or deletes an entry, and downloads or views a file. The options sheets
 * reach this screen through adminContentListInterface.
 */
class AdminContentListActivity : AppCompatActivity() {

    companion object {
        /**
         * Static, so other classes can reach a folder screen without holding a reference to it.
         * Because it is lateinit, reading it before any instance's onCreate throws.
         */
        lateinit var adminContentListInterface: AdminContentListInterface
        /**
         * Request code that lets onActivityResult tell this screen's own pick from other results.
         */
        private const val PICK_FILE = 3101
        /**
         * Ignores every callback. onDestroy puts it in the static field so that nothing reaches a
         * destroyed screen through it.
         */
        private val emptyListener = object : AdminContentListInterface {
            override fun onOptions(id: String, url: String, name: String, downloadable: Boolean) {}
            override fun onDownload(url: String) {}
            override fun onView(url: String) {}
            override fun onEdit(id: String) {}
            override fun onDelete(id: String) {}
        }
    }

    private val contentViewModel: ContentViewModel by inject()
    private val utils: Utils by inject()

    /**
     * Empty when the intent has no folder_id. That empty id is still sent with each fetch and
     * upload.
     */
    private var folderId = ""
    private var folderName = ""
    /**
     * The last picked file, kept until the next pick replaces it. A FileUploadEvent uploads it and
     * does nothing while it is null.
     */
    private var pickedFile: MultipartBody.Part? = null
    private var pickedName = ""
    /**
     * The picked MIME type, or application/octet-stream when the resolver gives none. It also sets
     * the type of the multipart body.
     */
    private var pickedType = ""
    /**
     * Lets onResume reinstall this instance's listener, and lets onDestroy reset the static field
     * only while it still points here.
     */
    private var ownListener: AdminContentListInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_content_list)
        folderId = intent.getStringExtra("folder_id") ?: ""
        folderName = intent.getStringExtra("folder_name") ?: ""
        // A missing extra counts as false, which hides the add-subfolder button.
        val canHoldFolders = intent.getBooleanExtra("subfolder", false)

        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = folderName
        // A tap anywhere on the toolbar goes back through the default onBackPressed.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }
        findViewById<MaterialButton>(ViewIds.btnAddSubFolder).visibility = if (canHoldFolders) View.VISIBLE else View.GONE
        findViewById<MaterialButton>(ViewIds.btnAddSubFolder).setOnClickListener {
            // The subfolder screen gets this folder's id. When the admin returns, onResume
            // refetches, so a new subfolder shows up.
            startActivity(Intent(this, AddContentSubFolder::class.java).putExtra("folder_id", folderId))
        }
        findViewById<MaterialButton>(ViewIds.btnUploadContent).setOnClickListener {
            // Opens the selector sheet with an empty name; a name is passed only after a file is
            // picked, in onActivityResult.
            ContentUploadBottomSheet.newInstance(ContentUploadBottomSheet.SHEET_TYPE_SELECTOR, "")
                .show(supportFragmentManager, "Upload")
        }

        adminContentListInterface = object : AdminContentListInterface {
            override fun onOptions(id: String, url: String, name: String, downloadable: Boolean) {
                // downloadable picks the sheet's action type: CONTENT when the file may be
                // downloaded, VIEWABLE_CONTENT otherwise.
                VideoActionFragment(if (downloadable) ActionType.CONTENT else ActionType.VIEWABLE_CONTENT, id, url)
                    .show(supportFragmentManager, "Content options")
            }

            override fun onDownload(url: String) {
                FileDownloader.downloadAll(listOf(url), this@AdminContentListActivity)
            }

            override fun onView(url: String) {
                utils.openInBrowser(url)
            }

            override fun onEdit(id: String) {
                ContentEditFragment(id).show(supportFragmentManager, "Rename")
            }

            override fun onDelete(id: String) {
                ContentDeleteConfirmationFragment(id).show(supportFragmentManager, "Delete")
            }
        }

        // Records which listener is this instance's, so later screens that overwrite the static
        // field can't take it away for good.
        ownListener = adminContentListInterface
        // A null list is treated as empty, which also shows the no-content view.
        contentViewModel.folderFiles().observe(this) { setupRecyclerView(it ?: emptyList()) }
        // Reloads the folder after each file action answer, so the list reflects the change
        // without leaving the screen.
        contentViewModel.fileActionResponse().observe(this) {
            utils.showMessage(it.message)
            fetchFiles()
        }
        contentViewModel.contentLoader().observe(this) {
            findViewById<ProgressBar>(ViewIds.pbContentList).visibility = if (it) View.VISIBLE else View.GONE
        }
        contentViewModel.contentError().observe(this) { utils.showError(it) }
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so this screen misses events posted while another screen
        // is in front. The sheets that post events are shown over this screen, which stays started
        // while they are open.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // A nested folder screen clears the listener when it closes, so this screen takes it back.
        ownListener?.let { adminContentListInterface = it }
        // Runs on every return, including the first one after onCreate, which is why onCreate does
        // not fetch.
        fetchFiles()
    }

    private fun fetchFiles() {
        contentViewModel.fetchFolderFiles(folderId)
    }

    /**
     * Builds a new layout manager and adapter for each list that arrives. A row tap uses only its
     * position and ignores the flag.
     */
    private fun setupRecyclerView(files: List<FilesItem>) {
        findViewById<LinearLayout>(ViewIds.llNoContent).visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
        val rv = findViewById<RecyclerView>(ViewIds.rvContentFiles)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = ContentUploadedAdapter(files, this, object : DualEventListeners {
            override fun click(pos: Int, flag: Int) {
                // The folder options sheet gets the tapped item and its position. Inside its
                // callback, the callback's own pos, not the row's, picks the item to delete, and a
                // null _id becomes an empty id.
                SubfolderActionFragment(files[pos], pos, object : EventListeners {
                    override fun click(pos: Int) {
                        ContentDeleteConfirmationFragment(files[pos]._id.orEmpty())
                            .show(supportFragmentManager, "Delete folder")
                    }
                }).show(supportFragmentManager, "Folder options")
            }
        })
    }

    /**
     * EventBus picks the handler by event type, and MAIN delivers each event on the main thread. A
     * file event lets the picker offer any type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: FileEvent) {
        pickFile("*/*")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: ImgEvent) {
        // An image event limits the picker to image types.
        pickFile("image/*")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: FileUploadEvent) {
        pickedFile?.let {
            // The upload waits for this event because it carries isDownloadable, which the pick
            // alone does not supply.
            contentViewModel.uploadFileToFolder(it, folderId, pickedName, pickedType, event.isDownloadable)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: LectureEditEvent) {
        contentViewModel.renameFile(event.lectureId, event.newName)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: FolderDeleteEvent) {
        // ContentDeleteConfirmationFragment posts this event with the id it was given, whether it
        // was opened from the options listener or from a folder row.
        contentViewModel.deleteFile(event.folderID)
    }

    private fun pickFile(type: String) {
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which
        // onActivityResult then reads.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE), PICK_FILE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick carries no data and stops here. Results with another request code or a
        // non-OK result stop on the next line.
        val uri: Uri = data?.data ?: return
        if (requestCode != PICK_FILE || resultCode != Activity.RESULT_OK) return
        // Reads the whole file into memory before the part is built. A stream that can't be opened
        // ends the pick without a message.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        pickedType = contentResolver.getType(uri) ?: "application/octet-stream"
        val extension = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(pickedType)
        // Appends the extension mapped from the type. For example, if getFileName gives "notes"
        // and the type is application/pdf, the name becomes "notes.pdf"; a type with no known
        // extension adds nothing.
        pickedName = AttachmentManager.getFileName(this, uri) + (extension?.let { ".$it" } ?: "")
        // Sent under the form field "file" with the picked name and type. It is only stored here;
        // the upload happens on a FileUploadEvent.
        pickedFile = MultipartBody.Part.createFormData(
            "file", pickedName, RequestBody.create(MediaType.parse(pickedType), bytes)
        )
        // The file-view sheet shows the picked name before anything is sent.
        ContentUploadBottomSheet.newInstance(ContentUploadBottomSheet.SHEET_TYPE_FILE_VIEW, pickedName)
            .show(supportFragmentManager, "Upload file")
    }

    override fun onDestroy() {
        super.onDestroy()
        contentViewModel.disposeElements()
        // Compared by identity, so a listener that another instance has installed since is left in
        // place. Trace: an instance opened over this one closes, and this screen's onResume runs
        // before that instance's onDestroy and reinstalls this screen's listener. That onDestroy
        // then finds a listener that isn't its own and leaves it alone.
        if (ownListener != null && adminContentListInterface === ownListener) {
            adminContentListInterface = emptyListener
        }
        ownListener = null
    }

    /**
     * Callbacks the options sheets use to reach the folder screen. Each instance's implementation
     * is stored in the static adminContentListInterface.
     */
    interface AdminContentListInterface {
        fun onOptions(id: String, url: String, name: String, downloadable: Boolean)
        fun onDownload(url: String)
        fun onView(url: String)
        fun onEdit(id: String)
        fun onDelete(id: String)
    }
}
