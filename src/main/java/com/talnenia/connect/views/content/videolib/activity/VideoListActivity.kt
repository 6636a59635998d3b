/*
 * Loads a class's lectures through a Koin-provided view model, keyed by the "cid" extra. It shows
 * them as one mixed list of section headers and LecturesItem rows in MergedVideoAdapter. The empty
 * panel shows when the list is empty or the fetch fails. A lecture tap with flag 1 opens the
 * full-screen player with the lecture's url.
 */
package com.talnenia.connect.views.content.videolib.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.model.liveclasses.LecturesItem
import com.talnenia.connect.views.content.FullScreenVideoActivity
import com.talnenia.connect.views.content.videolib.adapter.MergedVideoAdapter
import com.talnenia.connect.views.content.videolib.viewmodel.VideoListViewModel
import org.koin.android.viewmodel.ext.android.viewModel

/** The lectures of a video class (extras cid, cName), under their sections; a tap plays the lecture. */
class VideoListActivity : AppCompatActivity() {
    /**
     * The view model survives rotation, but onCreate calls fetchVideos again each time.
     */
    private val viewModel: VideoListViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = intent.getStringExtra("cName") ?: ""
        findViewById<View>(ViewIds.btToolbarBack).setOnClickListener { onBackPressed() }
        val list = findViewById<RecyclerView>(ViewIds.rvVideoList)
        list.layoutManager = LinearLayoutManager(this)
        // Each new list replaces the adapter, and its listener indexes that same list.
        viewModel.videos.observe(this) { items ->
            findViewById<LinearLayout>(ViewIds.llNoVideos).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            list.adapter = MergedVideoAdapter(items, object : DualEventListeners {
                override fun click(pos: Int, flag: Int) {
                    // Header rows are not LecturesItem, so taps on them are ignored.
                    val lecture = items[pos] as? LecturesItem ?: return
                    // Only flag 1 plays. The url goes under "videoId", which the player loads as
                    // the page address.
                    if (flag == 1) startActivity(Intent(this@VideoListActivity, FullScreenVideoActivity::class.java)
                        .putExtra("videoId", lecture.videoUrl).putExtra("is_downloaded", false))
                }
            })
        }
        // The error text is not shown, and any list already shown stays under the panel.
        viewModel.error.observe(this) { findViewById<LinearLayout>(ViewIds.llNoVideos).visibility = View.VISIBLE }
        viewModel.fetchVideos(intent.getStringExtra("cid") ?: "")
    }
}
