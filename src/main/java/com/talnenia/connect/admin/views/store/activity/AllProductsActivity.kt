/*
 * Shows an organisation's store products in a two-column grid, with a toolbar search box and a tag
 * filter sheet. onCreate reads the "store type" extra, sets up the toolbar and starts one store
 * request. The response callback picks the public or private list by storeType, collects its
 * distinct category names into tagList and then creates storeAdapter. Search text and filter
 * choices are both handed to storeAdapter, so they only take effect after a successful response:
 * the search listener checks that the adapter exists, and the filter button ignores taps until
 * tagList is set. savedSelectedPositions carries the last chosen tag position into the next filter
 * sheet.
 */
package com.talnenia.connect.admin.views.store.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.store.JsonMemberPrivateItem
import com.talnenia.connect.admin.model.store.ReqAdminProducts
import com.talnenia.connect.admin.model.store.RespAdminProducts
import com.talnenia.connect.admin.views.store.adapter.AdminPopularProductAdapter
import com.talnenia.connect.admin.views.store.fragment.StoreFilterBottomSheetFilter
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllProductsActivity : AppCompatActivity(), AdminPopularProductAdapter.RecommendedProductsListener,
    StoreFilterBottomSheetFilter.StoreFilterListener {
    /** 1 shows the public (recommended) products, 0 the organisation's private ones */
    private var storeType: Int = 0
    private lateinit var storeAdapter: AdminPopularProductAdapter
    val userService: UserService = ApiUtils.getUserService()

    private lateinit var tagList: ArrayList<String>

    private lateinit var filterSheet: StoreFilterBottomSheetFilter

    /**
     * -1 means no tag has been picked yet; it is passed to the filter sheet as "Selected tag
     * position".
     */
    private var savedSelectedPositions: Int = -1

    /**
     * Tracks which state the search icon is in, so each tap on it swaps between opening and
     * closing the search.
     */
    private var isSearchEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_products)
        // Without the extra, storeType stays 0, so the screen shows the private list under the
        // "All Courses" title.
        if (intent.hasExtra("store type")) {
            storeType = intent.getIntExtra("store type", 0)
        }
        val toolbar: View = findViewById(ViewIds.toolbar_adminAllProducts)
        val pageTitle: TextView = toolbar.findViewById(ViewIds.tvAdminToolbarHeading)
        if (storeType == 1) {
            pageTitle.text = "Talnenia Store"
        } else {
            pageTitle.text = "All Courses"
        }

        val llSearchBar: LinearLayout = toolbar.findViewById(ViewIds.llSearchBarToolbar)
        llSearchBar.visibility = View.VISIBLE
        val backButton: ImageView = toolbar.findViewById(ViewIds.button_back_toolbar)
        backButton.setOnClickListener { onBackPressed() }

        /** Call Admin Store api to get all the Products */
        callAdminStoreApi()

        /** Initializing the search bar in toolbar */
        val searchField: EditText = toolbar.findViewById(ViewIds.etAdminToolBarSearch)
        searchField.visibility = View.VISIBLE

        val searchActivate: ImageView = toolbar.findViewById(ViewIds.imgToolbarSearch)
        searchActivate.visibility = View.VISIBLE
        // The first tap hides the back button and shows the close icon. The next tap restores the
        // back button and the search icon and clears the text, which sends an empty query through
        // the TextWatcher to the adapter's filter.
        searchActivate.setOnClickListener {
            if (!isSearchEnabled) {
                toolbar.findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).visibility = View.GONE
                toolbar.findViewById<EditText>(ViewIds.etAdminToolBarSearch).visibility = View.VISIBLE
                toolbar.findViewById<ImageView>(ViewIds.imgToolbarSearch).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close))
                isSearchEnabled = true
            } else {
                toolbar.findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the field's space in the toolbar layout.
                toolbar.findViewById<EditText>(ViewIds.etAdminToolBarSearch).visibility = View.INVISIBLE
                toolbar.findViewById<ImageView>(ViewIds.imgToolbarSearch).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search))
                toolbar.findViewById<EditText>(ViewIds.etAdminToolBarSearch).setText("")
                isSearchEnabled = false
            }
        }

        /** Input in search bar to filter the store data */
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(charSeq: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Typing can happen before the network response creates the adapter, and reading
                // the lateinit property then would throw, so early input is ignored.
                if (this@AllProductsActivity::storeAdapter.isInitialized) {
                    storeAdapter.getFilter().filter(charSeq)
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        findViewById<LinearLayout>(ViewIds.adminStoreAllProdFilter).setOnClickListener {
            // tagList is only assigned in a successful store response, so until then the button
            // does nothing.
            if (!::tagList.isInitialized) return@setOnClickListener
            val bundle = Bundle()
            bundle.putStringArrayList("tag list", tagList)
            bundle.putInt("Selected tag position", savedSelectedPositions)
            filterSheet =
                StoreFilterBottomSheetFilter.newInstance(bundle)
            filterSheet.show(supportFragmentManager, "Filter")
            // The sheet reports the user's choice back through applyFilter on this activity.
            filterSheet.setFilterListener(this)
        }

    }

    /** Calls the Admin Store api and shows the returned products */
    fun callAdminStoreApi() {
        val bearerToken = "Bearer ${Prefs.getString("token", " ")}"
        val storeDataRequest = ReqAdminProducts().also {
            it.orgId = Prefs.getString("my_organization", "")
        }
        userService.getAdminStore(
            bearerToken,
            storeDataRequest
        )
            .enqueue(object : Callback<RespAdminProducts> {
                override fun onFailure(call: Call<RespAdminProducts>, t: Throwable) {
                    Toast.makeText(
                        this@AllProductsActivity,
                        "Error while fetching product",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<RespAdminProducts>,
                    response: Response<RespAdminProducts>
                ) {
                    if (response.isSuccessful) {
                        val storeData = response.body()!!
                        // Tags are gathered from the same list the adapter will show, just before
                        // the adapter is created in this callback.
                        getTagsFromProduct(
                            if (storeType == 1) storeData.product!!.jsonMemberPublic!!
                            else storeData.product!!.jsonMemberPrivate!!
                        )
                        if (storeType == 1) {
                            storeAdapter = AdminPopularProductAdapter(
                                this@AllProductsActivity,
                                storeData.product!!.jsonMemberPublic!!,
                                this@AllProductsActivity
                            )
                        }
                        if (storeType == 0) {
                            storeAdapter = AdminPopularProductAdapter(
                                this@AllProductsActivity,
                                storeData.product!!.jsonMemberPrivate!!,
                                this@AllProductsActivity
                            )
                        }
                        val store: RecyclerView = findViewById(ViewIds.rvStoreAllProduct)
                        // Two columns per row.
                        store.layoutManager = GridLayoutManager(this@AllProductsActivity, 2)
                        store.adapter = storeAdapter
                    } else {
                        Toast.makeText(
                            this@AllProductsActivity,
                            "Error while fetching product",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            })

    }

    /**
     * Replaces tagList with a fresh list each call and keeps categories in first-seen order
     * without repeats; for example, categories A, B, A give [A, B].
     */
    fun getTagsFromProduct(productsList: List<JsonMemberPrivateItem>) {
        tagList = ArrayList()
        for (o in productsList) {
            val tag = o.productCategory!!.name
            if (!tagList.contains(tag)) {
                tagList.add(tag.toString())
            }
        }
    }

    override fun onProductAdded(productId: String) {

    }

    override fun onProductRemoved(productId: String) {

    }

    /**
     * An empty tag means "no filter", so the adapter's tag filter is cleared. The position is
     * saved in both cases, so the sheet reopens with the same choice highlighted.
     */
    override fun applyFilter(tag: String, position: Int) {
        if (tag.isNotEmpty()) {
            storeAdapter.applyTagFilter(tag)
            savedSelectedPositions = position
        } else {
            storeAdapter.clearTagFilter()
            savedSelectedPositions = position
        }
    }

}
