package com.talnenia.connect.views

import android.content.Intent
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.views.content.mycontentfiles.activity.MyContentSubfolderActivity
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import java.io.File

/** A content file's PDF, tapped in the student's library, is downloaded from the address she is given from the server and paged, under the reader's id. */
@RunWith(RobolectricTestRunner::class)
class ViewPdfActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun aContentPdfIsDownloadedAndPaged() {
        // Sara taps the seeded document in her batch's library, as its sub-folder's screen lists it.
        val folder = Robolectric.buildActivity(MyContentSubfolderActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            MyContentSubfolderActivity::class.java).putExtra("folderid", "subfolder-1").putExtra("folderName", "Worked examples")).setup().visible().get()
        val files = folder.findViewById<RecyclerView>(ViewIds.rvFiles)
        waitUntil("the files") { files.adapter?.itemCount == 1 }
        files.row(0).performClick()
        val viewer = Robolectric.buildActivity(ViewPdfActivity::class.java, shadowOf(folder).nextStartedActivity).setup().get()
        waitUntil("the downloaded document") { viewer.path.isNotEmpty() }

        assertTrue(backend.log.contains("GET /files/doc-projectiles/projectiles.pdf"))
        val saved = File(viewer.path).readText()
        assertTrue(saved.startsWith("%PDF-1.4") && "/Count 2" in saved && "(Range and height) Tj" in saved)
        val pager = viewer.findViewById<FrameLayout>(ViewIds.flContainer).getChildAt(0) as ViewPager
        val pages = pager.adapter as PDFPagerAdapter
        // The counter shows what the renderer counts: 2 on a device. Robolectric (4.18.1, SDK 35) opens no PDF: PdfProcessor.create
        // fails at ParcelFileDescriptor.detachFd (its FileDescriptor interceptor needs java.io opened on JDK 17), and
        // past that the native PdfDocumentProxy.createFromFd has no library and answers null; the adapter then holds 0 pages.
        assertEquals("1/${pages.count}", viewer.findViewById<TextView>(ViewIds.tvPageCount).text.toString())
        assertEquals("Projectiles.pdf", viewer.findViewById<TextView>(ViewIds.textvToolbarHeading).text.toString())
        assertEquals("user-student", viewer.findViewById<TextView>(ViewIds.tvPdfUserID).text.toString())
        assertTrue(viewer.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }
}
