/*
 * Shows the user's offline videos in two lists, completed and still downloading, and keeps the
 * downloading rows' progress bars in step with their WorkManager jobs. Both lists come from
 * view-model LiveData and rebuild their adapters on every emission, while a per-video progress
 * cache carries the worker-reported percentages across rebuilds. Each download job's work id
 * arrives from the view model and is subscribed to only once. A shared empty-state panel appears
 * only after both lists have reported and both are empty. Storage usage is drawn on each resume
 * when the permission check passes; otherwise the permission result handler shows a rationale or
 * settings dialog.
 */
package com.talnenia.connect.views.content.videolib.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.connect.talnenia.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.persistance.model.OfflineVideo
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.content.FullScreenVideoActivity
import com.talnenia.connect.views.content.videolib.adapter.DownloadedVideosAdapter
import com.talnenia.connect.views.content.videolib.adapter.OngoingVideosAdapter
import com.talnenia.connect.views.content.videolib.viewmodel.DownloadedVideosViewModel
import java.io.File
import java.util.UUID
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class DownloadedVideosActivity : AppCompatActivity() {

    private val videosViewModel by viewModel<DownloadedVideosViewModel>()
    private val utils by inject<Utils>()
    private val alertDialogHelper by inject<AlertDialogHelper>()
    private val workManager by lazy { WorkManager.getInstance(this) }
    /**
     * Work request ids already subscribed to, so a repeated emission of the same job does not
     * attach a second WorkInfo observer.
     */
    private val currentlyObservedWorkers = hashSetOf<UUID>()
    private var ongoingVideosList = listOf<OfflineVideo>()

    /**
     * Keyed by video id and kept across list emissions, so a rebuilt adapter shows the latest
     * worker progress rather than the possibly stale stored value.
     */
    private val cachedOngoingProgress = hashMapOf<Int, Int>() // <ID, Progress>
    private lateinit var ongoingVideosAdapter: OngoingVideosAdapter
    /**
     * Null means that list has not emitted yet, so the empty-state panel stays hidden until both
     * flags are known.
     */
    private var _isCompleteVideoEmpty: Boolean? = null
    private var _isIncompleteVideoEmpty: Boolean? = null
    /**
     * Keeps onResume from opening the helper dialog over the rationale or settings dialog; it is
     * set before the dialog is built and cleared in each of its buttons.
     */
    private var isPermissionDialogShowing = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.chirm.connect.R.layout.activity_downloaded_videos)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        findViewById<ImageButton>(R.id.ibBack).setOnClickListener { super.onBackPressed() }
        findViewById<TextView>(R.id.tvHeading).text = getString(com.chirm.connect.R.string.downloaded_videos)

        findViewById<MaterialButton>(R.id.btnCancelAll)
            .setOnClickListener { videosViewModel.removeAllIncompleteVideos() }
        findViewById<MaterialButton>(R.id.btnDeleteAll)
            .setOnClickListener { videosViewModel.removeAllCompletedVideos() }
    }

    private fun setupObservers() {
        videosViewModel.apply {
            allCompletedVideos.observe(this@DownloadedVideosActivity) {
                setupCompletedRV(it ?: listOf())
                // Null for the incomplete side leaves that list's last known emptiness unchanged.
                setIsNoItemVisible(isCompleteEmpty = it.isEmpty(), isIncompleteEmpty = null)
            }
            allIncompleteVideos.observe(this@DownloadedVideosActivity) {
                ongoingVideosList = it ?: listOf()
                // Restore progress already reported by the workers, or seed the cache from the stored value
                ongoingVideosList.forEach { video ->
                    if (cachedOngoingProgress.containsKey(video.id)) {
                        video.downloadProgress = cachedOngoingProgress[video.id]
                    } else {
                        cachedOngoingProgress[video.id] = video.downloadProgress ?: 0
                    }
                }
                // A new adapter replaces the old one on each emission, and startObservingDownload
                // always writes to whichever adapter is current.
                setupOngoingRV(ongoingVideosList)

                setIsNoItemVisible(isCompleteEmpty = null, isIncompleteEmpty = ongoingVideosList.isEmpty())
            }

            ongoingVideoDetails.observe(this@DownloadedVideosActivity) {
                // The pair holds the video id first and the work UUID second.
                if (!currentlyObservedWorkers.contains(it.second)) {
                    currentlyObservedWorkers.add(it.second)
                    startObservingDownload(it)
                }
            }
        }
    }

    private fun setupOngoingRV(ongoingVideosList: List<OfflineVideo>) {
        findViewById<LinearLayout>(R.id.llOngoingContainer).visibility = if (ongoingVideosList.isEmpty()) View.GONE else View.VISIBLE
        // Flag 1 plays the item and flag 2 removes it; unlike the completed list, neither goes
        // through the permission check.
        ongoingVideosAdapter = OngoingVideosAdapter(ongoingVideosList, object : DualEventListeners {
            override fun click(pos: Int, flag: Int) {
                if (flag == 1) {

                    // The player gets the video's uri under the "videoId" key together with the
                    // downloaded marker.
                    startActivity(Intent(this@DownloadedVideosActivity, FullScreenVideoActivity::class.java).apply {
                        putExtra("is_downloaded", true)
                        putExtra("videoId", ongoingVideosList[pos].uri)
                    })

                } else if (flag == 2) {
                    videosViewModel.removeVideo((ongoingVideosList)[pos])
                }
            }
        })
        findViewById<RecyclerView>(R.id.rvOngoingVideos).adapter = ongoingVideosAdapter
    }

    private fun setupCompletedRV(list: List<OfflineVideo>) {
        findViewById<LinearLayout>(R.id.llCompletedContainer).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        val adapter = DownloadedVideosAdapter(object : DualEventListeners {
            override fun click(pos: Int, flag: Int) {
                // Play and delete both need the permission check to pass; otherwise the helper
                // dialog is shown instead.
                if (utils.checkPermission()) {
                    if (flag == 1) {
                        startActivity(Intent(this@DownloadedVideosActivity, FullScreenVideoActivity::class.java).apply {
                            putExtra("is_downloaded", true)
                            putExtra("videoId", list[pos].uri)
                        })
                    } else if (flag == 2) {
                        videosViewModel.removeVideo((list)[pos])
                    }
                } else {
                    alertDialogHelper.showDialog(this@DownloadedVideosActivity)
                }
            }

        })
        // A fresh adapter is built on every emission, and its click lambda captures this exact
        // list, so positions index the list that was submitted.
        adapter.submitList(list)
        findViewById<RecyclerView>(R.id.rvDownloadedVideos).adapter = adapter
    }

    private fun startObservingDownload(work: Pair<Int, UUID>) {
        // The observer is tied to the activity lifecycle. Only RUNNING updates are applied, and
        // other states leave the cached value as it was.
        workManager.getWorkInfoByIdLiveData(work.second).observe(this@DownloadedVideosActivity) { info ->
            info?.let {
                val progress = it.progress.getInt("Progress", 0)
                if (info.state == WorkInfo.State.RUNNING) {
                    // ongoingVideosAdapter is lateinit, so this needs allIncompleteVideos to have
                    // emitted first; otherwise Kotlin throws UninitializedPropertyAccessException.
                    ongoingVideosAdapter.setProgress(work.first, progress)
                    cachedOngoingProgress[work.first] = progress
                }
            }
        }
    }

    private fun setIsNoItemVisible(isCompleteEmpty: Boolean?, isIncompleteEmpty: Boolean?) {
        // A null argument keeps the stored flag, so each observer updates only its own side.
        isCompleteEmpty?.let {
            _isCompleteVideoEmpty = it
        }
        isIncompleteEmpty?.let {
            _isIncompleteVideoEmpty = it
        }
        // Visible only when both flags are true; a flag that is still null counts as not empty.
        findViewById<LinearLayout>(R.id.llNoItemError).visibility =
            if (_isCompleteVideoEmpty == true && _isIncompleteVideoEmpty == true) View.VISIBLE else View.GONE
    }

    private fun getStorageInformation() {
        File(filesDir.absolutePath).let {
            val totalSpace = it.totalSpace
            val usedSpace = totalSpace - it.freeSpace
            // Multiplying before dividing keeps precision in Long arithmetic: 64 GB total with 16
            // GB free gives 48 GB used and progress 75.
            findViewById<LinearProgressIndicator>(R.id.pbStorage).progress = ((usedSpace * 100) / totalSpace).toInt()
            findViewById<TextView>(R.id.tvTotalSpace).text = TextUtils.getFileSize(totalSpace)
            // This relies on getFileSize returning a number and a unit separated by a space, e.g.
            // "12.5 GB" becomes "12.5" here and "GB used" below.
            findViewById<TextView>(R.id.tvUsedSpace).text = TextUtils.getFileSize(usedSpace).split(" ")[0]
            findViewById<TextView>(R.id.tvUsedUnit).text = TextUtils.getFileSize(usedSpace).split(" ")[1] + " used"
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Android delivers empty arrays when the permission request is interrupted, and then
        // nothing is done.
        if (permissions.isEmpty() || grantResults.isEmpty()) return
        // Only the first requested permission and its result are checked.
        if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getStorageInformation()
        } else {
            isPermissionDialogShowing = true
            val builder = AlertDialog.Builder(this@DownloadedVideosActivity)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A true rationale means the user declined but can still be asked, so OK asks
                // again with request code 77. A false one sends OK to the app's system settings
                // page instead.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    builder.setTitle("Permission Required")
                        .setMessage("Storage permission is required to access downloaded videos")
                        .setPositiveButton("OK") { dialog, which ->
                            ActivityCompat.requestPermissions(this@DownloadedVideosActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 77)
                            isPermissionDialogShowing = false
                        }.setNegativeButton("CANCEL") { dialog, which ->
                            utils.showSnack("Storage permission is required to access downloaded videos", findViewById<ConstraintLayout>(R.id.root_view))
                            isPermissionDialogShowing = false
                            // Cancelling in either dialog shows a snackbar and leaves the screen.
                            super.onBackPressed()
                        }.show()
                } else {
                    builder.setTitle("Permission Required")
                        .setMessage("Click OK to grant storage permission from settings")
                        .setPositiveButton("OK") { dialog, which ->
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // A "package" scheme URI makes the details-settings intent open this
                            // app's page.
                            val uri: Uri = Uri.fromParts("package", packageName, null)
                            intent.data = uri
                            startActivity(intent)
                            isPermissionDialogShowing = false
                        }.setNegativeButton("CANCEL") { dialog, which ->
                            utils.showSnack("Storage permission is required to access downloaded videos", findViewById<ConstraintLayout>(R.id.root_view))
                            isPermissionDialogShowing = false
                            super.onBackPressed()
                        }.show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume, including the return from the settings page, so storage
        // info appears once the permission has been granted there.
        if (utils.checkPermission()) getStorageInformation()
        else if (!isPermissionDialogShowing) {
            alertDialogHelper.showDialog(this@DownloadedVideosActivity)
        }
    }
}
