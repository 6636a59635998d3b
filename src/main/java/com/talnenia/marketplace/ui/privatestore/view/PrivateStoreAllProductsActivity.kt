/*
 * Lists store packages in a two-column grid and loads them page by page from the marketplace
 * repository via RxJava. A single list is shared with the adapter and is only ever appended to.
 * The page, lastPage and loading fields together decide whether a load may start: the first load
 * comes from onCreate, and later ones from reaching the bottom of the list. Subscriptions are
 * collected so they can be dropped when the activity is destroyed.
 */
package com.talnenia.marketplace.ui.privatestore.view

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.repository.MarketPlaceRepository
import com.talnenia.connect.model.marketplace.ProductData
import com.talnenia.connect.views.homepage.marketplace.DashBoardCourseAdapter
import com.talnenia.marketplace.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject

/**
 * All the institute's store packages (the dashboard's "courses you may like", shown all), a page at a time: the next
 * page loads when the list is scrolled to its end. A row opens the package as the dashboard's rows do.
 */
class PrivateStoreAllProductsActivity : AppCompatActivity() {
    private val marketPlaceRepo: MarketPlaceRepository by inject()
    /**
     * The same list instance is handed to the adapter, so appending here and notifying is enough
     * to show new rows.
     */
    private val products = mutableListOf<ProductData>()
    /**
     * The number of the last page loaded successfully, so 0 means none yet. Each request asks for
     * page + 1; after two loads, the next request is for page 3.
     */
    private var page = 0
    /**
     * Set once a page comes back empty. After that, no further requests are made.
     */
    private var lastPage = false
    /**
     * Scroll callbacks keep firing at the bottom. This flag stops a second request while one is in
     * flight.
     */
    private var loading = false
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_store_all_products)
        val list = findViewById<RecyclerView>(R.id.rvStoreAllProducts)
        list.layoutManager = GridLayoutManager(this, 2)
        list.adapter = DashBoardCourseAdapter(this, products)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A false result for direction 1 means the list cannot scroll further down, that
                // is, its end is visible.
                if (!recyclerView.canScrollVertically(1)) loadNextPage()
            }
        })
        loadNextPage()
    }

    private fun loadNextPage() {
        if (lastPage || loading) return
        loading = true
        // The organisation is read from Prefs at each load.
        disposables.add(marketPlaceRepo.getAllPackages(Prefs.getString("my_organization", ""), page + 1)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val more = response.data.orEmpty()
                // The page advances only on success, so after an error the same page is requested
                // again on the next scroll.
                page++
                lastPage = more.isEmpty()
                products.addAll(more)
                findViewById<RecyclerView>(R.id.rvStoreAllProducts).adapter?.notifyDataSetChanged()
                // The empty-state text depends on all products loaded so far, not just this page.
                findViewById<View>(R.id.tvStoreNoProducts).visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
                loading = false
            }, {
                Toast.makeText(this, "Unable to get the courses", Toast.LENGTH_SHORT).show()
                // The flag is cleared after an error, allowing a retry.
                loading = false
            }))
    }

    override fun onDestroy() {
        // Disposing stops pending results from touching this activity's views after it is gone.
        disposables.clear()
        super.onDestroy()
    }
}
