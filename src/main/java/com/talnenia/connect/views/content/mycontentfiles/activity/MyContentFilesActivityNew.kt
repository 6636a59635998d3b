/*
 * Shows the contents of one folder as Folders and Files tabs, chosen from what the view model
 * returns. onCreate reads the folder id and name from the intent, requests the contents with the
 * current sort value, and then wires the toolbar, sort button and observers. After that the view
 * model's LiveData streams drive the screen. Each content result rebuilds the pager adapter and
 * tab mediator. The loader and error streams switch between the progress bar, the tabs and the
 * no-content view. Picking in the sort dialog stores the new order and requests the contents
 * again.
 */
package com.talnenia.connect.views.content.mycontentfiles.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R as ViewR
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.model.content.FilesItem
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.views.content.VideosSortDialog
import com.talnenia.connect.views.content.mycontentfiles.adapter.MyContentFilesViewPagerAdapter
import com.talnenia.connect.views.content.mycontentfiles.viewmodel.MyContentFilesViewModel
import com.talnenia.connect.views.homepage.BaseActivity
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class MyContentFilesActivityNew : BaseActivity(){

    internal val contentViewModel: MyContentFilesViewModel by viewModel()
    private val utils: Utils by inject()
    var folderId = ""
    private var folderName = ""
    /**
     * This is the sort order sent with every content request. It starts at 1 and becomes -1 or 1
     * after a pick in the sort dialog.
     */
    var filterValue = 1

    private var downloadList = arrayListOf<String>()

    private var fileName = "File"
    /**
     * The mediator is kept so the previous one can be detached before a new one is attached to the
     * same TabLayout and ViewPager2.
     */
    private var tabMediator: TabLayoutMediator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_content_files_new)

        // Missing extras become empty strings, and the request below is still sent with that empty
        // id.
        folderId = intent.getStringExtra("folderid") ?: ""
        folderName = intent.getStringExtra("folderName") ?: ""
        // The request starts before the observers are registered. The observers still see the
        // result, because LiveData hands its latest value to an observer once it becomes active.
        contentViewModel.callFolderWiseContentApi(folderId, filterValue)
        setupUI()
        setupObservers()

    }

    override fun onResume() {
        super.onResume()
        // This runs each time the screen returns to the foreground, not only on first creation.
        checkPaymentStatus()
    }

    private fun setupUI(){
        // The heading falls back to the generic contents string when the folder name is blank.
        findViewById<View>(ViewR.id.new_toolbar).run {
            findViewById<TextView>(ViewR.id.tvToolbarHeading).text =
                if (folderName.isNotBlank()) folderName else getString(R.string.contents)
        }

        // A tap anywhere on the toolbar view runs the base back behaviour.
        findViewById<View>(ViewR.id.new_toolbar).setOnClickListener { super.onBackPressed() }


        findViewById<CircularTextView>(ViewR.id.sort).setOnClickListener {
            // Reloads the folder contents with the sort order picked in the dialog
            val dialog = VideosSortDialog(object : EventListeners {
                override fun click(value: Int) {
                    // The pick is stored before reloading, so the next dialog opens with that
                    // order highlighted.
                    filterValue = value
                    contentViewModel.callFolderWiseContentApi(folderId, filterValue)
                }
            }, filterValue)
            dialog.showDialog(this)
        }
    }


    private fun setupObservers(){
        // Only the first element of the emitted list is read. A null subFolder or files list there
        // counts as empty.
        contentViewModel.folderWiseContent.observe(this@MyContentFilesActivityNew, Observer { dataSet ->
            dataSet?.let { list ->

                val folderList = arrayListOf<FilesItem>()
                val fileList = arrayListOf<FilesItem>()

                list[0].subFolder.let {
                    it?.let { subFolderItems -> folderList.addAll(subFolderItems) }
                }

                list[0].files.let {
                    it?.let { filesItems ->
                        fileList.addAll(filesItems)
                    }
                }

                // Titles always come in Folders-then-Files order. For example, 3 subfolders and 0
                // files give only Folders, and no items of either kind give an empty list and the
                // no-content view.
                val tabList= when{
                    folderList.isNotEmpty() && fileList.isNotEmpty() -> {
                        listOf("Folders", "Files")
                    }

                    folderList.isEmpty() && fileList.isNotEmpty() -> {
                        listOf("Files")
                    }

                    folderList.isNotEmpty() && fileList.isEmpty() -> {
                        listOf("Folders")
                    }

                    else -> listOf<String>()

                }

                if (tabList.isEmpty()) {
                    ViewUtils.hide(findViewById<TabLayout>(ViewR.id.tabLayoutContent))
                    ViewUtils.hide(findViewById<ViewPager2>(ViewR.id.vpContent))
                    ViewUtils.show(findViewById<LinearLayout>(ViewR.id.ll_noContent))
                } else {
                    ViewUtils.show(findViewById<TabLayout>(ViewR.id.tabLayoutContent))
                    ViewUtils.show(findViewById<ViewPager2>(ViewR.id.vpContent))
                    ViewUtils.hide(findViewById<LinearLayout>(ViewR.id.ll_noContent))

                    // The adapter is told which kinds of page exist. The mediator labels tab n
                    // with tabList[n], so the adapter's page order decides which title each page
                    // shows.
                    val saveAdapter = MyContentFilesViewPagerAdapter(
                        this@MyContentFilesActivityNew,
                        fileList.isNotEmpty(),
                        folderList.isNotEmpty()
                    )
                    findViewById<ViewPager2>(ViewR.id.vpContent).adapter = saveAdapter
                    // Every emission, including each re-sort, builds a new adapter and replaces the
                    // mediator on the same views.
                    tabMediator?.detach()
                    tabMediator = TabLayoutMediator(
                        findViewById<TabLayout>(ViewR.id.tabLayoutContent),
                        findViewById<ViewPager2>(ViewR.id.vpContent)
                    ) { tab, position ->
                        tab.text = tabList[position]
                    }.also { it.attach() }
                }
            }
        })

        // When loading ends, the tabs and pager are set visible whether or not the content or
        // error observer hid them. The final visibility therefore depends on which observer runs
        // last.
        contentViewModel.folderLoader.observe(this@MyContentFilesActivityNew) { loader ->
            findViewById<ProgressBar>(ViewR.id.pbContent).visibility =
                if (loader) View.VISIBLE else View.GONE

            findViewById<TabLayout>(ViewR.id.tabLayoutContent).visibility =
                if (loader) View.GONE else View.VISIBLE

            findViewById<ViewPager2>(ViewR.id.vpContent).visibility =
                if (loader) View.GONE else View.VISIBLE
        }

        // An error swaps the tabs and pager for the no-content view, then passes the emitted value
        // to utils.showError.
        contentViewModel.folderError.observe(this@MyContentFilesActivityNew, Observer {
            ViewUtils.show(findViewById<LinearLayout>(ViewR.id.ll_noContent))
            ViewUtils.hide(findViewById<TabLayout>(ViewR.id.tabLayoutContent))
            ViewUtils.hide(findViewById<ViewPager2>(ViewR.id.vpContent))
            utils.showError(it)
        })
    }

}
