/*
 * Tests the admin's document library against the fake Backend that start signs in as the admin and
 * stop shuts down. Each test opens a screen and waits for the server's answer to fill its list. It
 * then acts through row views made by folderRow or fileRow and through bottom sheets found by
 * fragment tag in sheet(). Results are checked in the store, the request log or the next started
 * activity. The upload test also plays the system file picker with a registered content provider
 * and input stream, then logs in as the student and opens the uploaded file in the viewer.
 */
package com.talnenia.connect.admin.views.content

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.content.activity.AddContentFolderActivity
import com.talnenia.connect.admin.views.content.activity.AddContentSubFolder
import com.talnenia.connect.admin.views.content.activity.AdminContentActivity
import com.talnenia.connect.admin.views.content.activity.AdminContentListActivity
import com.talnenia.connect.admin.views.batch.pickFirstOnceOffered
import com.talnenia.connect.row
import com.talnenia.connect.views.ViewPdfActivity
import com.talnenia.connect.views.content.mycontentfiles.activity.MyContentSubfolderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import server.Backend
import java.io.File

/**
 * The admin's document library: a batch's folders, creating, editing and deleting one, its files (an uploaded one
 * opens for the batch's student) and sub-folders.
 */
@RunWith(RobolectricTestRunner::class)
class ContentLibraryJobsTest {
    private lateinit var backend: Backend
    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun batchFoldersAreListedAndARowOpensTheFolder() {
        val activity = Robolectric.buildActivity(AdminContentActivity::class.java).setup().get()
        val row = folderRow(activity)
        assertEquals("Physics notes", row.findViewById<TextView>(ViewIds.tvContentName).text.toString())
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        // A folder row opens the folder's file list and passes the folder's id as folder_id.
        assertEquals(AdminContentListActivity::class.java.name, next.component!!.className)
        assertEquals("folder-1", next.getStringExtra("folder_id"))
    }

    @Test
    fun aFilesOptionsOpenAfterComingBackFromASubFolder() {
        val library = Robolectric.buildActivity(AdminContentActivity::class.java).setup().get()
        folderRow(library).performClick()
        // The controller is kept instead of the activity so the lifecycle below can be driven one
        // step at a time.
        val folder = Robolectric.buildActivity(AdminContentListActivity::class.java, shadowOf(library).nextStartedActivity).setup()
        val files = folder.get().findViewById<RecyclerView>(ViewIds.rvContentFiles)
        waitUntil("the folder's items") { files.adapter?.itemCount == 2 }
        // The row named Worked examples is a sub-folder; clicking it starts another
        // AdminContentListActivity, which is caught below.
        fileRow(files, "Worked examples").performClick()

        // The sub-folder opens over the folder, and the admin presses back.
        folder.pause()
        val sub = Robolectric.buildActivity(AdminContentListActivity::class.java, shadowOf(folder.get()).nextStartedActivity).setup()
        folder.stop()
        sub.get().onBackPressed()
        sub.pause()
        folder.restart().resume()
        sub.stop().destroy()

        // The list is awaited again after the return before a file's options are opened, and the
        // options sheet must still appear on the resumed screen.
        waitUntil("the folder's items again") { files.adapter?.itemCount == 2 }
        fileRow(files, "Motion.pdf").findViewById<View>(ViewIds.ivOptions).performClick()
        assertNotNull(sheet(folder.get(), "Content options"))
    }

    @Test
    fun createdFolderIsLinkedToTheChosenBatch() {
        val intent = Intent(app, AddContentFolderActivity::class.java).putExtra("mode", "add")
        val activity = Robolectric.buildActivity(AddContentFolderActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(ViewIds.etFolderTitle).setText("Chemistry notes")
        // The batch picker fills from the server, so it is reopened until it has rows; its first
        // row is batch-1, as the check below expects.
        pickFirstOnceOffered(activity.findViewById(ViewIds.clSelectBatch))
        activity.findViewById<View>(ViewIds.btnCreateFolder).performClick()

        waitUntil("the folder") { activity.isFinishing }
        val folder = backend.store.first("contentFolders", "name", "Chemistry notes")
        // The new folder is found by its name and must list the picked batch as the first entry of
        // its batches array.
        assertEquals("batch-1", folder.getAsJsonArray("batches")[0].asString)
    }

    @Test
    fun folderIsRenamedFromItsOptions() {
        val list = Robolectric.buildActivity(AdminContentActivity::class.java).setup().get()
        folderRow(list).findViewById<View>(ViewIds.ivOptions).performClick()
        sheet(list, "Content Action").findViewById<View>(ViewIds.tvEditAction).performClick()
        val edit = shadowOf(list).nextStartedActivity
        // Editing reuses AddContentFolderActivity, told apart from creating by mode edit instead
        // of add.
        assertEquals("edit", edit.getStringExtra("mode"))

        val activity = Robolectric.buildActivity(AddContentFolderActivity::class.java, edit).setup().get()
        val tags = activity.findViewById<RecyclerView>(ViewIds.rvBatchTags)
        // The folder's one batch shows as a tag once the folder has loaded, and only then is the
        // title changed and saved.
        waitUntil("the folder's batches") { tags.adapter?.itemCount == 1 }
        activity.findViewById<EditText>(ViewIds.etFolderTitle).setText("Physics notes 2027")
        activity.findViewById<View>(ViewIds.btnCreateFolder).performClick()
        waitUntil("the update") { activity.isFinishing }
        assertNotNull(backend.store.first("contentFolders", "name", "Physics notes 2027"))
    }

    @Test
    fun folderIsDeletedAfterConfirming() {
        val activity = Robolectric.buildActivity(AdminContentActivity::class.java).setup().get()
        folderRow(activity).findViewById<View>(ViewIds.ivOptions).performClick()
        sheet(activity, "Content Action").findViewById<View>(ViewIds.tvDeleteAction).performClick()
        sheet(activity, "Content Delete").findViewById<View>(ViewIds.btnConfirmContentDelete).performClick()

        // Deleting the folder also removes file-1 from contentFiles, as the second check shows.
        waitUntil("the delete") { backend.store.first("contentFolders", "_id", "folder-1") == null }
        assertNull(backend.store.first("contentFiles", "_id", "file-1"))
    }

    @Test
    fun pickedFileIsUploadedIntoTheFolderAndAStudentOpensIt() {
        val intent = Intent(app, AdminContentListActivity::class.java)
            .putExtra("folder_id", "subfolder-1").putExtra("folder_name", "Worked examples").putExtra("subfolder", false)
        val activity = Robolectric.buildActivity(AdminContentListActivity::class.java, intent).setup().get()
        val files = activity.findViewById<RecyclerView>(ViewIds.rvContentFiles)
        waitUntil("the files") { (files.adapter?.itemCount ?: 0) > 0 }
        // The count before the upload, so the wait below looks for exactly one more row.
        val before = files.adapter!!.itemCount
        activity.findViewById<View>(ViewIds.btnUploadContent).performClick()
        sheet(activity, "Upload").findViewById<View>(ViewIds.ivContentUploadIFile).performClick()
        // The upload click starts a picker for a result, and the test answers it itself below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The system picker hands back a document: its type and its bytes.
        val picked = Uri.parse("content://picker/Heat%20engines.pdf")
        // A provider registered under the picker authority answers getType with the PDF type for
        // the picked uri. Its other operations return null or 0.
        ShadowContentResolver.registerProviderInternal("picker", object : ContentProvider() {
            override fun onCreate() = true
            override fun getType(uri: Uri) = "application/pdf"
            override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
        })
        // These are the bytes the app reads from the picked uri, and the student later downloads
        // the same bytes.
        shadowOf(app.contentResolver).registerInputStream(picked, "%PDF-1.4 heat engines".byteInputStream())
        // Delivering the result as if the picker had returned the uri brings up the upload sheet
        // that is clicked next.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        sheet(activity, "Upload file").findViewById<View>(ViewIds.tvButtonUploadAdminConent).performClick()

        // On a timeout, the last six server requests are added to the message to show how far the
        // upload got.
        try {
            waitUntil("the uploaded file") { files.adapter?.itemCount == before + 1 }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}; server saw ${backend.log.takeLast(6)}")
        }
        // Only the start of the stored name is compared with the picked file's name, and single
        // fails unless exactly one file matches.
        val stored = backend.store.where("contentFiles") { it.has("name") && it.get("name").asString.startsWith("Heat engines") }.single()
        assertEquals("subfolder-1", stored.get("folderId").asString)

        // A student of the batch opens the folder and the file: the viewer downloads the uploaded bytes.
        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val folder = Robolectric.buildActivity(MyContentSubfolderActivity::class.java, Intent(app, MyContentSubfolderActivity::class.java)
            .putExtra("folderid", "subfolder-1").putExtra("folderName", "Worked examples")).setup().visible().get()
        val list = folder.findViewById<RecyclerView>(ViewIds.rvFiles)
        // The list is measured and laid out by hand on each check so that its child views exist;
        // two rows are expected.
        waitUntil("the student's files") { list.measure(0, 0); list.layout(0, 0, 1000, 1000); list.childCount == 2 }
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(ViewIds.tvContentFileName).text.startsWith("Heat engines") }.performClick()
        val viewer = Robolectric.buildActivity(ViewPdfActivity::class.java, shadowOf(folder).nextStartedActivity).setup().get()
        // The viewer's path stays empty until the download has been written to a file, and that
        // file's text must equal the uploaded bytes.
        waitUntil("the downloaded file") { viewer.path.isNotEmpty() }
        assertEquals("%PDF-1.4 heat engines", File(viewer.path).readText())
    }

    @Test
    fun subFolderIsAddedAndABlankNameIsNotSent() {
        val intent = Intent(app, AddContentSubFolder::class.java).putExtra("folder_id", "folder-1")
        val activity = Robolectric.buildActivity(AddContentSubFolder::class.java, intent).setup().get()
        activity.findViewById<View>(ViewIds.btnCreateFolder).performClick()
        // The condition already holds, so the wait ends on its first check; the log check then
        // shows that the blank title sent no sub-folder request.
        waitUntil { true }
        assertTrue(backend.log.none { it.contains("/content/subfolder/") })

        activity.findViewById<EditText>(ViewIds.etFolderTitle).setText("Solved problems")
        activity.findViewById<View>(ViewIds.btnCreateFolder).performClick()
        waitUntil("the sub-folder") { activity.isFinishing }
        // The sub-folder is stored among contentFiles and carries its parent folder's id.
        assertEquals("folder-1", backend.store.first("contentFiles", "name", "Solved problems").get("parentFolderId").asString)
    }

    /**
     * Waits for the folder list to have items, then creates and binds the first row straight from
     * the adapter, so it can be read and clicked without the list laying out children.
     */
    private fun folderRow(activity: AdminContentActivity): View {
        val list = activity.findViewById<RecyclerView>(ViewIds.rvContentFolder)
        waitUntil("the folders") { (list.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }.itemView
    }

    /**
     * Uses the shared row helper over every position and returns the one row with the given name;
     * single throws if no row or several rows match.
     */
    private fun fileRow(list: RecyclerView, name: String): View = (0 until list.adapter!!.itemCount).map { list.row(it) }
        .single { it.findViewById<TextView>(ViewIds.tvContentName).text.toString() == name }

    /**
     * Idling the main looper runs the fragment transaction that the click queued; without it
     * findFragmentByTag would not yet see the sheet and the !! would throw.
     */
    private fun sheet(activity: AppCompatActivity, tag: String): View {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }
}
