/*
 * Shows a PDF as swipeable pages. The first time, it downloads the file from the "url" extra;
 * after the activity is recreated, it reopens the downloaded local copy. onCreate picks a
 * PDFViewPager on a saved "Path" or starts a RemotePDFViewPager download that reports back through
 * the DownloadFile.Listener methods. onSuccess attaches the adapter, puts the pager into
 * flContainer and records the local path. curPage and path are written to the saved state, so a
 * rotation keeps the file and the page. The window is marked secure, and the stored user id is
 * shown over the content.
 */
package com.talnenia.connect.views

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.utils.ViewUtils
import es.voghdev.pdfviewpager.library.PDFViewPager
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile

class ViewPdfActivity : AppCompatActivity(), DownloadFile.Listener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pdf)

        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("fileName")
        findViewById<TextView>(ViewIds.textvToolbarHeading).text = title
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener{
            // Calls the activity's default back handling directly from the toolbar arrow.
            super.onBackPressed()
        }
        // A non-blank saved path means the file was already downloaded before recreation, so it is
        // opened locally instead of being fetched again.
        path = savedInstanceState?.getString("Path") ?: ""
        if(!path.isBlank()) {
            pdfViewPager = PDFViewPager(this, path)
            pdfViewPager?.id = R.id.pdfView
            // Clears whatever flContainer held before the pager is added, so only one pager is
            // shown.
            findViewById<FrameLayout>(ViewIds.flContainer).removeAllViewsInLayout()
            findViewById<FrameLayout>(ViewIds.flContainer).addView(pdfViewPager)
            ViewUtils.hide(findViewById<ProgressBar>(ViewIds.pdfProgress))
            ViewUtils.hide(findViewById<TextView>(ViewIds.tvNavigationHint))
            // The page total is read once, here, and reused by the page listener below.
            val totalPages = pdfViewPager?.adapter?.count ?: 0
            // curPage is zero-based, and -1 means no page was chosen yet; for example, curPage 4
            // in a 10-page file shows "5/10".
            findViewById<TextView>(ViewIds.tvPageCount).text = if(curPage == -1) {"1/$totalPages"} else {"${curPage + 1}/$totalPages"}
            pdfViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    curPage = position
                    findViewById<TextView>(ViewIds.tvPageCount).text = "${position+1}/$totalPages"
                }

            })
        }
        else {
            // This starts the download; the pager is only added to the screen in onSuccess.
            remotePDFViewPager = RemotePDFViewPager(this, url, this)
            remotePDFViewPager.id = R.id.pdfView
        }
        findViewById<TextView>(ViewIds.tvPdfUserID).text = Prefs.getString("user_id","")

        findViewById<ImageView>(ViewIds.ivRotate).setOnClickListener{
            // True when the screen is currently portrait, in which case the button switches to
            // landscape; otherwise it switches back to portrait.
            var landscape = (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT )
            requestedOrientation = if(landscape){
                                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                               } else{
                                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                                     }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the page and the path lets a recreated activity skip the download and return to
        // the same page.
        outState.putInt("CurrentPage",curPage)
        outState.putString("Path", path)
    }

    /**
     * The system calls this after onCreate, so these values are used by later steps such as
     * onSuccess, not by the branch choice in onCreate.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent.
        val cPage = savedInstanceState.getInt("CurrentPage")
        val temPa = savedInstanceState.getString("Path")
        path = temPa ?: ""
        curPage = cPage
    }
    /**
     * Set only when a saved local path is reopened in onCreate.
     */
    private var pdfViewPager : PDFViewPager? = null
    var curPage = -1
    var path = ""

    private var pdfPagerAdapter: PDFPagerAdapter? = null
    private lateinit var remotePDFViewPager: RemotePDFViewPager

    /**
     * Either adapter may be null depending on which path onCreate took, so both are closed through
     * safe calls.
     */
    override fun onDestroy() {
        super.onDestroy()

        pdfPagerAdapter?.close()

        (pdfViewPager?.adapter as PDFPagerAdapter?)?.close()
    }
    /**
     * Runs once the remote file is saved locally; this builds the page adapter from
     * destinationPath and shows the pager.
     */
    override fun onSuccess(url: String?, destinationPath: String?) {
        ViewUtils.hide(findViewById<ProgressBar>(ViewIds.pdfProgress))
        pdfPagerAdapter = PDFPagerAdapter(this, destinationPath)
        remotePDFViewPager.adapter = pdfPagerAdapter
        findViewById<FrameLayout>(ViewIds.flContainer).removeAllViewsInLayout()
        findViewById<FrameLayout>(ViewIds.flContainer).addView(remotePDFViewPager)
        // Recording the local path lets a later saved state reopen the file without downloading
        // it.
        path = destinationPath ?: ""
        val totalPages = pdfPagerAdapter?.count ?: 0
        findViewById<TextView>(ViewIds.tvPageCount).text = if(curPage == -1) {"1/$totalPages"} else{"${curPage + 1}/$totalPages"}
        remotePDFViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                curPage = position
                findViewById<TextView>(ViewIds.tvPageCount).text = "${position+1}/$totalPages"
            }

        })
        // Jumps to a page kept from before recreation; -1 stays on the first page.
        if(curPage != -1) {
            remotePDFViewPager.setCurrentItem(curPage, true)
        }
        findViewById<TextView>(ViewIds.tvNavigationHint).visibility = View.VISIBLE
        // The swipe hint disappears after 2000 ms, that is, two seconds.
        Handler().postDelayed({
                           findViewById<TextView>(ViewIds.tvNavigationHint).visibility = View.GONE
                                        },2000)
    }

    /**
     * On failure the spinner is hidden and a toast shown; no pager is added to the screen.
     */
    override fun onFailure(e: Exception?) {
        ViewUtils.hide(findViewById<ProgressBar>(ViewIds.pdfProgress))
        Toast.makeText(this,"Error occurred!",Toast.LENGTH_SHORT).show()
    }

    override fun onProgressUpdate(progress: Int, total: Int) {

    }

}
