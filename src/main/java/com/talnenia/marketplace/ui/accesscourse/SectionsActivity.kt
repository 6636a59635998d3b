/*
 * Lists the sections of one course and lets the user share a link to it. onCreate takes the course
 * id and purchase flag from the intent, forces the lazy feature loading, and subscribes to the
 * store view model's detail and error streams. onResume then requests details for the course, so
 * every return to the screen fetches them again. Each detail emission fills in the cover, title,
 * share action and section list, and passes the id and purchase flag on to MainSectionAdapter.
 */
package com.talnenia.marketplace.ui.accesscourse

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.marketplace.RespPackageDetails
import com.talnenia.connect.utils.Constants
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.accesscourse.adapter.MainSectionAdapter
import com.talnenia.marketplace.ui.privatestore.viewmodel.PublicStoreViewModel
import kotlinx.android.synthetic.main.activity_sections.*

import org.koin.android.ext.android.inject
import org.koin.standalone.StandAloneContext.loadKoinModules

class SectionsActivity : AppCompatActivity() {

    private val loadFeature by lazy { loadFeatureKoin() }

    /**
     * Reading loadFeature through this method runs loadFeatureKoin at most once per activity
     * instance, however often it is called.
     */
    private fun injectFeature() = loadFeature

    private val storeViewModel: PublicStoreViewModel by inject()

    private val viewCourseViewModel: ViewCourseViewModel by inject()
    private var courseId: String = ""
    private var isPurchased = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sections)
        injectFeature()
        if (intent != null) {
            intent.getStringExtra("course id")?.let {
                courseId = it
            }
            isPurchased = intent.getBooleanExtra(Constants.IS_COURSE_PURCHASED, false)
            // This block runs after the direct reads, so a course id found here wins. getBoolean
            // defaults to false, so it replaces the earlier purchase flag whenever extras exist,
            // unless the constant names the same key.
            intent.extras?.let {
                it.getString("course id")?.let { id ->
                    courseId = id
                }
                isPurchased = it.getBoolean("purchased course")
            }
        }
        setupViews()
    }

    private fun setupViews() {
        toolbar_sections.findViewById<TextView>(R.id.tvMarketPlaceToolbarHeading).text =
            "Sections"
        toolbar_sections.findViewById<ImageView>(R.id.button_back_toolbar).setOnClickListener {
            super.onBackPressed()
        }
        toolbar_sections.findViewById<LinearLayout>(R.id.llSearchBarToolbar).visibility =
            View.VISIBLE
        toolbar_sections.findViewById<ImageView>(R.id.imgToolbarShare).visibility = View.VISIBLE

        // Both observers follow this activity's lifecycle and are registered once in onCreate,
        // before onResume issues the first request.
        storeViewModel.productsDetailsLiveData.observe(this) {
            populateViews(it)
        }

        storeViewModel.productDetailsErrorLiveData.observe(this) {
            Toast.makeText(this, "Unable to get content!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun populateViews(respPackage: RespPackageDetails) {
        // A response whose data is null throws here instead of showing anything.
        respPackage.data!!.let { data ->
            val coverImage = data.image_gallery.cover_image
            if (!coverImage.isNullOrEmpty()) {
                Picasso.get().load(data.image_gallery.cover_image)
                    .into(ivCourseCoverImage)
            }

            tvCourseDescription.text = data.title

            // The click listener is replaced on every emission, so sharing always uses the slug of
            // the latest response.
            toolbar_sections.findViewById<ImageView>(R.id.imgToolbarShare).setOnClickListener {
                val slug = respPackage.data?.slug
                if (!slug.isNullOrBlank()) {
                    shareProduct(createProductLinkWithSlug(slug))
                } else {
                    Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            if (!data.sections.isNullOrEmpty()) {
                rvSections.layoutManager = LinearLayoutManager(this)
                rvSections.adapter =
                    MainSectionAdapter(this, data.sections, courseId, isPurchased)
                val dividerItemDecoration =
                    DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
                // populateViews can run many times, since each resume fetches again; checking the
                // count stops dividers from stacking, while the adapter is simply replaced.
                if (rvSections.itemDecorationCount == 0) {
                    rvSections.addItemDecoration(dividerItemDecoration)
                }
            } else {
                Toast.makeText(this, "No Sections available!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setTheme() {
        Color.parseColor(
            Prefs.getString(
                "publicstorethemecolor",
                "#0088ff"
            )
        )
    }

    /**
     * The host comes from the siteBaseUrl string resource, so a slug such as intro-course yields
     * that host followed by /store-details/intro-course.
     */
    private fun createProductLinkWithSlug(slug: String): String =
        "https://${getString(com.chirm.connect.R.string.siteBaseUrl)}/store-details/$slug"

    private fun shareProduct(url: String) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Get the product")
            var shareMessage = "\nCheckout this exciting product!\n\n$url"
            // trimIndent drops the leading newline and the trailing blank lines, so the text
            // starts at the checkout line and ends right after the download line.
            shareMessage =
                "${shareMessage}\nDownload the App: https://play.google.com/store/apps/details?id=com.chirm.connect\n\n".trimIndent()
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            startActivity(Intent.createChooser(shareIntent, "choose one"))
        } catch (e: Exception) {
            Toast.makeText(this, "Unable to share!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // An empty courseId is still sent when the intent carried no id.
        storeViewModel.getProductDetails(courseId)
    }


}
