/*
 * Shows bookmarks in one RecyclerView in one of two modes, chosen by a boolean intent extra.
 * Without the extra, it asks the view model for per-category bookmark counts and lists them.
 * Tapping a category starts a new instance of this same activity with the extra set and that
 * category's id, and that instance lists the category's bookmark titles. In both modes the loader
 * LiveData only hides the progress bar and the error LiveData shows a message. The observers are
 * attached after the request call, and LiveData hands them its latest value once the activity is
 * started.
 */
package com.talnenia.connect.ui.parent.profile.bookmarks

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.data.model.bookmark.Bookmark
import com.talnenia.connect.data.model.bookmark.BookmarkCount
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class BookmarksActivity : AppCompatActivity() {

    private val profileViewModel: ProfileViewModel by inject()
    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()
    private lateinit var bookMarkCountAdapter : BookMarkCountAdapter
    /**
     * Intent extra key that is written when a category is tapped and read in onCreate, so both
     * sides must use this same value.
     */
    val loadCatBookMark = "loadCat"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmarks)

        toolbarHelper.setToolbarBackButton(this, "Bookmarks", true)
        // With no extra the default is false, so a plain launch opens the counts list and only the
        // category tap opens the titles list.
        val loadCategory = intent.getBooleanExtra(loadCatBookMark, false)
        if (loadCategory) {

            // Category click-------------------------------------------------------------------

            profileViewModel.getBookMarkByCategory(intent.getStringExtra("id")!!)
            profileViewModel.bookmarkListData().observe(this, Observer {
                // A null or empty result shows an error and closes this screen, which goes back to
                // whatever screen opened it.
                if (it == null || it.isNullOrEmpty()) {
                    utils.showError("No Bookmark data found")
                    this.finish()
                } else {
                    // Any exception while building the titles list closes the screen without a
                    // message.
                    try {
                        // Title clicks trigger no action here
                        val adapter = BookMarkTitleAdapter(it) { _: Bookmark -> }
                        findViewById<RecyclerView>(com.connect.talnenia.R.id.bookmarks_count).layoutManager =
                            LinearLayoutManager(applicationContext)
                        findViewById<RecyclerView>(com.connect.talnenia.R.id.bookmarks_count).adapter = adapter
                    } catch (e: Exception) {
                        this.finish()
                    }
                }
            })

            // The emitted value is ignored, so any loader emission hides the progress bar.
            profileViewModel.profileLoader().observe(this, Observer {
                findViewById<ProgressBar>(com.connect.talnenia.R.id.progressBar).visibility = View.GONE
            })

            profileViewModel.profileError().observe(this, Observer {
                utils.showError(it)
            })
        } else {
            //   All bookmark---------------------------------------------------------

            profileViewModel.getAllBookmarkCount()
            profileViewModel.bookmarkCountData().observe(this, Observer {
                // An empty list shows the failure image but still goes on to build an adapter, so
                // the list simply stays empty under the image.
                if (it.isEmpty()) {
                    findViewById<ImageView>(com.connect.talnenia.R.id.imgFailure).visibility = View.VISIBLE

                }
                // A category click reopens this screen with the bookmarks of that category
                bookMarkCountAdapter = BookMarkCountAdapter(it) { bookmarkCount: BookmarkCount ->
                    val categoryIntent = Intent(this, BookmarksActivity::class.java)
                    categoryIntent.putExtra(loadCatBookMark, true)
                    // The category's id becomes the "id" extra that the category mode passes to
                    // getBookMarkByCategory.
                    categoryIntent.putExtra("id", bookmarkCount.id)
                    startActivity(categoryIntent)
                }
                findViewById<RecyclerView>(com.connect.talnenia.R.id.bookmarks_count).layoutManager =
                    LinearLayoutManager(applicationContext)
                findViewById<RecyclerView>(com.connect.talnenia.R.id.bookmarks_count).adapter = bookMarkCountAdapter
            })

            profileViewModel.profileLoader().observe(this, Observer {
                findViewById<ProgressBar>(com.connect.talnenia.R.id.progressBar).visibility = View.GONE
            })

            profileViewModel.profileError().observe(this, Observer {
                utils.showError(it)
            })
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Each instance calls disposeElements on its own destroy, including every stacked category
        // screen.
        profileViewModel.disposeElements()
    }
}
