/*
 * Hosts the revenue screen: a toolbar with back navigation, a five-tab pager, and a path for
 * downloading a report. setupUI wires the pager and tabs, then publishes a download callback
 * through the companion property; calling it stores the link and runs downloadReport.
 * downloadReport either downloads at once or asks for storage permission, and
 * onRequestPermissionsResult replays the stored link once the grant arrives. onDestroy disposes
 * view model resources and swaps the shared callback for a no-op if it still points at this
 * instance.
 */
package com.talnenia.connect.admin.views.main.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.views.main.adapter.RevenueViewPagerAdapter
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.utils.FileDownloader
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class PurchaseAnalysisActivity : AppCompatActivity() {

    private val mainViewModel: MainViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Tab labels indexed by pager position; if the pager adapter reported more than five pages,
     * the tab callback would index past the end of this list.
     */
    private val tabTitles = listOf("Day", "Week", "Month", "Year", "Custom")
    private val WRITE_PERMISSION_CODE = 1001
    /**
     * Last link passed to the download callback, kept so onRequestPermissionsResult can retry it
     * after the permission prompt; empty until the first call.
     */
    private var downloadLink = ""
    /**
     * This instance's own callback, compared by identity in onDestroy so that a newer activity's
     * callback in the shared property is left in place.
     */
    private var downloadHook: PurchaseAnalysisInterface? = null
    private val routeManager: RouteManager by inject<RouteManager>()


    companion object {
        // Shared by every instance and overwritten by the latest one to run setupUI; reading it
        // before any instance has done so throws UninitializedPropertyAccessException.
        lateinit var purchaseAnalysisInterface: PurchaseAnalysisInterface
    }

    interface PurchaseAnalysisInterface {
        fun onDownloadFile(link: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_analysis)
        setupUI()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.revenue)
        // A tap anywhere on the toolbar view goes back, not only on a back icon.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }

        setupViewPager()
        // Each call records the link before downloading, so a download interrupted by the
        // permission prompt can be retried with the same link.
        purchaseAnalysisInterface = object : PurchaseAnalysisInterface {
            override fun onDownloadFile(link: String) {
                downloadLink = link
                downloadReport(link)
            }

        }
        downloadHook = purchaseAnalysisInterface
    }


    private fun downloadReport(link: String) {

        // A blank link never reaches the permission checks; it only shows an error.
        if (link.isNotBlank()) {
            // Permission is requested only when both write and read storage are ungranted; if
            // either one is granted, the download starts straight away.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestWritePermission()
            } else {
                FileDownloader.downloadAll(
                    listOf(
                        link
                    ), this
                )
            }
        } else {
            utils.showError("Invalid URL")
        }
    }

    private fun requestWritePermission() {

        // True when the user has denied before without choosing not to be asked again; the dialog
        // then explains before the system prompt appears.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            AlertDialog.Builder(this).apply {
                setMessage("Please provide permission to download the file")
                setPositiveButton("OK") { _, _ ->
                    ActivityCompat.requestPermissions(
                        this@PurchaseAnalysisActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        WRITE_PERMISSION_CODE
                    )
                }
                // Not cancelable, so OK is the only way out and it always leads on to the system
                // prompt.
                setCancelable(false)
                show()
            }
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                WRITE_PERMISSION_CODE
            )
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == WRITE_PERMISSION_CODE) {
            // Only the first result is checked, matching the single permission requested; an empty
            // result, as from an interrupted request, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadReport(downloadLink)
            } else {
                Toast.makeText(this, "Please provide permission to proceed", Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun setupViewPager() {
        findViewById<ViewPager2>(ViewIds.viewPagerRevenue).adapter = RevenueViewPagerAdapter(this, "revenue")
        // Keeps two pages on each side of the current one created, so from the middle tab all five
        // pages stay alive.
        findViewById<ViewPager2>(ViewIds.viewPagerRevenue).offscreenPageLimit = 2
        TabLayoutMediator(
            findViewById<TabLayout>(ViewIds.tabLayoutRevenue),
            findViewById<ViewPager2>(ViewIds.viewPagerRevenue)
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }


    override fun onDestroy() {
        super.onDestroy()
        mainViewModel.disposeElements()
        // Replaces the shared callback with a no-op only while it is still this instance's, so
        // later calls don't reach a destroyed activity.
        if (downloadHook != null && purchaseAnalysisInterface === downloadHook) {
            purchaseAnalysisInterface = object : PurchaseAnalysisInterface {
                override fun onDownloadFile(link: String) {}
            }
        }
        downloadHook = null
    }
}
