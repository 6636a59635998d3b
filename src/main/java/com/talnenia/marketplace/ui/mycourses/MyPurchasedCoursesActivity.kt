/*
 * Shows the user's purchased courses and products in a list, with a toolbar text search and a
 * category tag filter. onCreate wires the toolbar, registers the course-list observer and starts a
 * one-off category fetch, while onResume asks myCourseViewModel for the list again each time the
 * screen returns to the foreground. Each list emission rebuilds the adapter and then reapplies the
 * saved tag and any typed search text, so selectedTag and savedSelectedPositions carry the chosen
 * filter across rebuilds. onCreate also checks the profile and opens a non-cancellable sheet when
 * it is incomplete. Back navigation goes to the homepage unless the screen was opened from there.
 */
package com.talnenia.marketplace.ui.mycourses

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.splitcompat.SplitCompat
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.store.JsonMemberPrivateItem
import com.talnenia.connect.admin.views.store.fragment.StoreFilterBottomSheetFilter
import com.talnenia.connect.model.marketplace.Item
import com.talnenia.connect.model.publicstore.RespCategories
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreLandingActivity
import org.koin.android.ext.android.inject
import org.koin.core.Koin
import org.koin.standalone.StandAloneContext.loadKoinModules
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements StoreFilterListener so applyFilter can receive the tag the user picked and that tag's
 * position.
 */
class MyPurchasedCoursesActivity : AppCompatActivity(), StoreFilterBottomSheetFilter.StoreFilterListener {

    private lateinit var courseAdapter: MyCourseAdapter
    private lateinit var tagList: ArrayList<String>
    /**
     * -1 means no tag has been chosen yet. The value is handed to the filter sheet so it can show
     * the previous choice.
     */
    private var savedSelectedPositions: Int = -1
    /**
     * An empty string means no tag filter. The value is reapplied after every adapter rebuild in
     * the list observer.
     */
    private var selectedTag: String = ""
    private var filterSheet: StoreFilterBottomSheetFilter? = null
    /**
     * True while the search field is showing. Only the search icon's click handler flips it.
     */
    private var isSearchEnabled: Boolean = false
    /**
     * Set from the launching intent in onCreate and read in onBackPressed.
     */
    private var isFromHomepage: Boolean = false
    // loads this feature's Koin modules on first access
    private val loadFeature: Koin by lazy { loadKoinModules(myCourseModule) }
    /**
     * The first call evaluates the lazy property and loads myCourseModule. Later calls return the
     * cached Koin instance without loading the modules again.
     */
    private fun injectFeature() = loadFeature
    private val profileViewModel: ProfileViewModel by inject()
    /**
     * Filled asynchronously by fetchCategories, which onCreate calls once, and passed to the
     * filter sheet as its tag list.
     */
    var filterTagList = ArrayList<String>()


    private val myCourseViewModel : MyCourseViewModel by inject()

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchased_courses)
        // Runs before setupList and onResume first touch myCourseViewModel, because the inject
        // delegate resolves it from the modules loaded here.
        injectFeature()

        setupToolbar()

        setupList()
        fetchCategories()
        isFromHomepage = intent.getBooleanExtra("isFromHomepage", false)

        profileViewModel.getUserProfile()
        profileViewModel.profileData().observe(this) { response ->
            if (response != null) {
                if (response.completedProfile == false) {
                    val phone = response.phone
                    var email = response.email
                    // Falls back to the email inside extras when the top-level email is null or
                    // blank.
                    if (email.isNullOrBlank()) {
                        email = response.extras.email
                    }
                    val fragment = ProfileDetailsBottomSheetFragment.newInstance(phone, email)
                    // With isCancelable false, a back press or an outside tap does not dismiss the
                    // sheet.
                    fragment.isCancelable = false
                    fragment.show(supportFragmentManager, "Profile")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Shows the spinner and hides the content until the list observer reacts. This runs on
        // every resume, so coming back from a course or the store refreshes the list.
        showProgress(true)
        myCourseViewModel.getMyCourses()
    }

    private fun showProgress(isEnabled : Boolean) {
        if (isEnabled) {
            findViewById<LinearLayout>(R.id.llProgress).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llMyCourse).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llProgress).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llMyCourse).visibility = View.VISIBLE
        }
    }

    private fun setupToolbar() {
        findViewById<View>(R.id.toolbar_my_courses).findViewById<TextView>(R.id.tvMarketPlaceToolbarHeading).text =
            "Purchased Courses & Products"
        findViewById<View>(R.id.toolbar_my_courses).findViewById<LinearLayout>(R.id.llSearchBarToolbar).visibility =
            View.VISIBLE
        findViewById<View>(R.id.toolbar_my_courses).findViewById<ImageView>(R.id.imgToolbarSearch).visibility =
            View.VISIBLE
        // The same icon both opens search mode (back button hidden, field shown, close icon) and
        // leaves it again.
        findViewById<View>(R.id.toolbar_my_courses).findViewById<ImageView>(R.id.imgToolbarSearch)
            .setOnClickListener {
            if (!isSearchEnabled) {
                findViewById<View>(R.id.toolbar_my_courses).findViewById<LinearLayout>(R.id.btMarketToolbarBack).visibility =
                    View.GONE
                findViewById<View>(R.id.toolbar_my_courses).findViewById<EditText>(R.id.etAdminToolBarSearch).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.toolbar_my_courses).findViewById<ImageView>(R.id.imgToolbarSearch)
                    .setImageDrawable(ContextCompat.getDrawable(this, com.chirm.connect.R.drawable.ic_close))
                isSearchEnabled = true
            } else {
                findViewById<View>(R.id.toolbar_my_courses).findViewById<LinearLayout>(R.id.btMarketToolbarBack).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.toolbar_my_courses).findViewById<EditText>(R.id.etAdminToolBarSearch).visibility =
                    View.INVISIBLE
                findViewById<View>(R.id.toolbar_my_courses).findViewById<ImageView>(R.id.imgToolbarSearch)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            this, com.chirm.connect.R.drawable.ic_search
                        )
                    )
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // adapter's text filter.
                findViewById<View>(R.id.toolbar_my_courses).findViewById<EditText>(R.id.etAdminToolBarSearch)
                    .setText("")
                isSearchEnabled = false
            }
        }

        findViewById<View>(R.id.toolbar_my_courses).findViewById<ImageView>(R.id.imgToolbarFilter)
            .setOnClickListener { setupAndOpenFilter() }
        findViewById<View>(R.id.toolbar_my_courses).findViewById<EditText>(R.id.etAdminToolBarSearch)
            .addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The adapter exists only after the first non-empty list arrives, so text typed
                // before then is applied later by the observer.
                if (::courseAdapter.isInitialized) {
                    courseAdapter.filter.filter(s)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<View>(R.id.toolbar_my_courses).findViewById<ImageView>(R.id.button_back_toolbar)
            .setOnClickListener {
                onBackPressed()
            }
    }

    private fun setupFilter() {
        val bundle = Bundle()
        // Uses the same bundle keys as setupAndOpenFilter but reads tagList. tagList is lateinit,
        // so getTagsFromProduct must run first or this access throws.
        bundle.putStringArrayList("tag list", tagList)
        bundle.putInt("Selected tag position", savedSelectedPositions)
        filterSheet = StoreFilterBottomSheetFilter.newInstance(bundle)
        filterSheet!!.show(supportFragmentManager, "Filter")
        filterSheet!!.setFilterListener(this)
    }

    // extract all store course/product "tag" to new ArrayList
    fun getTagsFromProduct(productsList: List<JsonMemberPrivateItem>) {
        // Keeps the first occurrence of each category name. For example, items in A, B, A yield
        // [A, B]. An item with a null productCategory throws.
        tagList = ArrayList()
        for (eachItem in productsList) {
            val tag = eachItem.productCategory!!.name
            if (!tagList.contains(tag)) {
                tagList.add(tag.toString())
            }
        }
    }

    /**
     * An empty tag clears the adapter's tag filter. When the adapter is not built yet, the stored
     * selectedTag is applied once the list arrives.
     */
    override fun applyFilter(tag: String, position: Int) {
        selectedTag = tag
        if (::courseAdapter.isInitialized) {
            if (!tag.isNullOrEmpty()) courseAdapter.applyTagFilter(
                tag
            ) else courseAdapter.clearTagFilter()
        }
        // Saved so the next filter sheet opens with this position preselected.
        savedSelectedPositions = position
    }

    fun setupList() {
        findViewById<RecyclerView>(R.id.rv_store_my_courses).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_store_my_courses).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )

        myCourseViewModel.courseListLiveData
            .observe(this, Observer {
                // Resets the empty view before deciding the state for this emission.
                enableEmptyCourse(false)
                // Without data, the empty message replaces the list and the search icon is hidden,
                // since there is nothing to search.
                if (it.data == null) {
                    enableEmptyCourse(true)
                    findViewById<View>(R.id.toolbar_my_courses).findViewById<ImageView>(R.id.imgToolbarSearch).visibility = View.INVISIBLE
                    return@Observer
                }
                findViewById<View>(R.id.toolbar_my_courses).findViewById<ImageView>(R.id.imgToolbarSearch).visibility = View.VISIBLE
                if (it.data?.items != null) {
                    if (it.data!!.items!!.isNotEmpty()) {
                        showProgress(false)
                        enableEmptyCourse(false)
                        // A new adapter is created on each emission, which drops any previous
                        // filtering until it is reapplied below.
                        courseAdapter = MyCourseAdapter(
                            this,
                            it.data!!.items!!,
                            object : MyCourseAdapter.MyCourseListener {
                                override fun courseResult(itemClicked: Item, isClicked: Boolean) {
                                    val i = Intent(this@MyPurchasedCoursesActivity, StaffCourseLandingActivity::class.java).apply {
                                        putExtra(Constants.NAVIGATED_FROM, Constants.MY_COURSES)
                                        putExtra(EXTRA_CONTENT_ID, itemClicked.id)
                                        putExtra(EXTRA_COURSE_NAME, itemClicked.name)
                                        putExtra(EXTRA_COURSE_DOCUMENT, itemClicked.mainDocument)
                                        putExtra(EXTRA_COURSE_PRICE, itemClicked.fee)
                                        putExtra(EXTRA_CURRENCY_SYMBOL, itemClicked.currency_symbol)
                                        putExtra(EXTRA_COURSE_DESC, itemClicked.description)
                                        // pr_cat is force-unwrapped, so clicking a course without
                                        // a category throws.
                                        putExtra(EXTRA_COURSE_CATEGORY, itemClicked.pr_cat!!.name)
                                        putExtra(EXTRA_COURSE_INFORMATION, itemClicked.infoPublic)
                                        putExtra(EXTRA_COURSE_ENROLLED, itemClicked.enrolled)
                                        putExtra(EXTRA_COURSE_ENROLLMENT_STATUS, itemClicked.status)
                                    }
                                    startActivity(i)
                                }
                            })
                        findViewById<RecyclerView>(R.id.rv_store_my_courses).adapter = courseAdapter
                        val searchText = findViewById<View>(R.id.toolbar_my_courses).findViewById<EditText>(R.id.etAdminToolBarSearch).text
                        // The tag filter is applied first and the text filter second, restoring
                        // what the user had chosen before the refresh.
                        if (selectedTag.isNotEmpty()) courseAdapter.applyTagFilter(selectedTag)
                        if (!searchText.isNullOrEmpty()) courseAdapter.filter.filter(searchText)
                    } else {
                        // An empty items list shows the same empty state as missing data.
                        // enableEmptyCourse(true) also hides the spinner.
                        enableEmptyCourse(true)
                    }
                } else {
                    enableEmptyCourse(true)
                }
            })

        // Hides the buy button for a user flagged in Prefs as a dummy user.
        findViewById<Button>(R.id.btBuyCourses).visibility =
            if (Prefs.getBoolean("is_dummy_user", false)) View.GONE else View.VISIBLE

        findViewById<Button>(R.id.btBuyCourses).setOnClickListener {
            startActivity(Intent(this, PrivateStoreLandingActivity::class.java))
        }

    }

    /**
     * Passing true also hides the progress view. Passing false leaves the progress view as it is,
     * so showProgress(false) is what removes the spinner.
     */
    internal fun enableEmptyCourse(isEmpty : Boolean) {
        if (isEmpty) {
            findViewById<TextView>(R.id.tvNoCourseFoundMsg).text = "No course found!"

            findViewById<LinearLayout>(R.id.llEmptyCourses).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llMyCourse).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llProgress).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llEmptyCourses).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llMyCourse).visibility = View.VISIBLE
        }
    }

    fun fetchCategories() {
        val call = ApiUtils.getUserService().fetchFilterCategories()
        call.enqueue(object : Callback<List<RespCategories>> {
            override fun onResponse(
                call: Call<List<RespCategories>>,
                response: Response<List<RespCategories>>
            ) {
                val code = response.code()
                // Only a 200 response fills the list. Other codes leave filterTagList unchanged,
                // and a 200 with an empty body throws on body()!!.
                if (code == 200) {
                    val tagsList = response.body()!!
                    if (tagsList.isNotEmpty()) {
                        for (i in tagsList.indices) {
                            // A category with a null name throws here.
                            val tag = tagsList[i].name!!
                            filterTagList.add(tag)
                        }
                    }
                }
            }

            // Failures are ignored, so the filter sheet opens with whatever filterTagList holds at
            // that moment.
            override fun onFailure(call: Call<List<RespCategories>>, t: Throwable) {}
        })
    }

    private fun setupAndOpenFilter(){
        val bundle = Bundle()
        bundle.putStringArrayList("tag list", filterTagList)
        bundle.putInt("Selected tag position", savedSelectedPositions)
        filterSheet = StoreFilterBottomSheetFilter.newInstance(bundle)
        filterSheet?.show(supportFragmentManager, "Filter")
        // An anonymous listener that forwards to the activity's own applyFilter, so selectedTag
        // and the saved position update in one place.
        filterSheet?.setFilterListener(object : StoreFilterBottomSheetFilter.StoreFilterListener {
            override fun applyFilter(tag: String, position: Int) {
                this@MyPurchasedCoursesActivity.applyFilter(tag, position)
            }
        })
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // SplitCompat.install lets this activity use code and resources from split-installed
        // feature modules.
        SplitCompat.install(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed has already finished this screen. When the screen was not opened
        // from the homepage, the homepage starts in a fresh task with the old task cleared.
        if (!isFromHomepage) {
            val intent = Intent(this, HomepageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

}
