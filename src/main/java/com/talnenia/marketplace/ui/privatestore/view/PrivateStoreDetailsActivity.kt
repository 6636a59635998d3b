/*
 * Shows one store package's details and its single action button. The activity registers observers
 * on PublicStoreViewModel's details and error LiveData, then asks for the package by the "course
 * id" extra. When the details arrive, it fills the title, a content summary, the price and the
 * description. The button is then shown and bound, either to the course player or to checkout,
 * depending on whether the package is already purchased.
 */
package com.talnenia.marketplace.ui.privatestore.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.talnenia.connect.utils.Constants
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.accesscourse.loadFeatureKoin
import com.talnenia.marketplace.ui.privatestore.viewmodel.PublicStoreViewModel
import org.koin.android.ext.android.inject

/**
 * A store package's details ("course id"), with the counts of what it holds and its price: a purchased package
 * opens in the course player, any other goes to checkout (both by class name, as the app starts the marketplace
 * screens).
 */
class PrivateStoreDetailsActivity : AppCompatActivity() {

    /**
     * Lazy, so loadFeatureKoin runs on first access.
     */
    private val loadFeature by lazy { loadFeatureKoin() }
    /**
     * Koin's inject also resolves on first access, which happens after loadFeature is touched in
     * onCreate.
     */
    private val storeViewModel: PublicStoreViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_store_details)
        // Touching the lazy value here runs loadFeatureKoin before storeViewModel is first read
        // below.
        loadFeature
        // A missing extra becomes an empty id and is still requested.
        val courseId = intent.getStringExtra("course id") ?: ""
        storeViewModel.productsDetailsLiveData.observe(this) { details ->
            val data = details.data ?: return@observe
            findViewById<TextView>(R.id.tvStoreTitle).text = data.title
            // Flattens each section's contents, replacing a "sub-section" entry with its own
            // contents, one level deep. For example, [video, sub-section{quiz, file}] becomes
            // [video, quiz, file].
            val contents = data.sections.flatMap { it.contents.orEmpty() }
                .flatMap { if (it.type == "sub-section") it.contents.orEmpty() else listOf(it) }
            // Counts entries whose type matches exactly.
            val count = { type: String -> contents.count { it.type == type } }
            findViewById<TextView>(R.id.tvStoreSummary).text =
                "${data.sections.size} sections, ${count("video")} videos, ${count("file")} files, ${count("quiz")} quizzes, ${count("live-class")} live classes"
            // The payable cost wins over the list price, and the value is formatted to two
            // decimals, so 499.0 shows "₹ 499.00". If both are null, the field is left empty.
            findViewById<TextView>(R.id.tvStorePrice).text = (data.payable_cost ?: data.price)?.let { "₹ %.2f".format(it) } ?: ""
            findViewById<TextView>(R.id.tvStoreDescription).text = data.description
            val action = findViewById<TextView>(R.id.btStoreAction)
            // The button becomes visible only once details have loaded, so it is never bound to
            // missing data.
            action.visibility = View.VISIBLE
            action.text = if (data.is_purchased) "Go to course" else "Buy now"
            action.setOnClickListener {
                startActivity(
                    if (data.is_purchased) Intent().setClassName(this, "com.talnenia.marketplace.ui.accesscourse.ViewCourseActivity")
                        .putExtra("course id", courseId).putExtra(Constants.IS_COURSE_PURCHASED, true)
                    else Intent().setClassName(this, "com.talnenia.marketplace.ui.cart.MarketplacePurchaseActivity")
                        .putStringArrayListExtra("productid", arrayListOf(courseId))
                        .putExtra("ProductName", data.title)
                        .putExtra("product_type", data.type)
                        .putExtra("product_cover_url", data.image_gallery.cover_image)
                        .putExtra("collect_address", data.collect_address == true)
                        .putExtra("is_imported", data.imported == true)
                )
            }
        }
        // Server messages, or the fallback text, are shown as a toast.
        storeViewModel.productDetailsErrorLiveData.observe(this) { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        // The request is sent after both observers are attached.
        storeViewModel.getProductDetails(courseId)
    }
}
