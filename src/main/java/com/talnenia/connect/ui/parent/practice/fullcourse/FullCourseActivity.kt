/*
 * Shows a subject's chapters, with up to two recently studied chapter cards above the list. The
 * title and subject id come from the launching intent. The card names come from the
 * recently_studied list that ChapterAdapter writes to Hawk. Chapters are requested through
 * AskDoubtViewModel, and the list is built when its LiveData emits.
 */
package com.talnenia.connect.ui.parent.practice.fullcourse

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_full_course.*
import org.koin.android.ext.android.inject

class FullCourseActivity : AppCompatActivity() {
    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()
    private val imageHelper: ImageHelper by inject()
    private var subjectId: String = ""

    private val askDoubtViewModel: AskDoubtViewModel by inject()


    private lateinit var mAdapter: ChapterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_course)
        // Both extras are force-unwrapped, so a launch without name or _id throws here.
        val name = intent.getStringExtra("name")!!
        toolbarHelper.setToolbarBackButton(this, name, false)

        subjectId = intent.extras!!.getString("_id")!!
        // A fixed value, not taken from any loaded data.
        item_practice_view_subject_pb_completed.progress = 84

        val recently_studied: MutableList<String>? = Hawk.get("recently_studied")

        // With no history, the horizontal recent strip is hidden and the heading becomes a plain
        // chapter heading.
        if (recently_studied == null || recently_studied!!.isEmpty()) {
            // SHOW ALL CHAPTERS BY HIDING ("Recently Studied & Horizontal Scroll View)"
            recent_heading.text = "Chapters"
            hsv.visibility = View.GONE

        } else {
            // INDICATES CHAPTER WAS FILLED ONCE

            val imageUrl =
                "https://images.unsplash.com/photo-1502038971589-c21cc5121366?ixlib=rb-1.2.1&ixid=eyJhcHBfaWQiOjEyMDd9&auto=format&fit=crop&w=500&q=60"
            imageHelper.loadBannerImage(bannerImageview, imageUrl)


            subjectName.text = recently_studied[0]
            // With one history entry, recently_studied[1] throws an index exception, and the catch
            // turns that into hiding the second card.
            try {
                if (!recently_studied[1].isNullOrEmpty()) {
                    subjectName2.text = recently_studied[1]
                    val imageUrl2 =
                        "https://images.unsplash.com/photo-1527409335569-f0e5c91fa707?ixlib=rb-1.2.1&ixid=eyJhcHBfaWQiOjEyMDd9&auto=format&fit=crop&w=500&q=60"
                    imageHelper.loadBannerImage(bannerImageview2, imageUrl2)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                cardView2.visibility = View.GONE
            }
        }

        setUpRecyclerView(subjectId)
    }


    private fun setUpRecyclerView(subjectId: String) {
        askDoubtViewModel.getChaptersInASubject(subjectId)
        // Bound to this activity's lifecycle; each emission builds a new ChapterAdapter, replaces
        // the old one, and hides progress and false_layout.
        askDoubtViewModel.chapterList().observe(this, {
            mAdapter = ChapterAdapter(it, this, "Chapter")
            chaptersRecyclerview.layoutManager = LinearLayoutManager(this)
            chaptersRecyclerview.adapter = mAdapter
            progress.visibility = View.GONE
            false_layout.visibility = View.GONE

        })
    }


}
