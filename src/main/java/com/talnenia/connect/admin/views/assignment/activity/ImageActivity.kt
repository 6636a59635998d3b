/*
 * Opens a full-screen viewer for a URL and title passed as intent extras, and shows the title as
 * the toolbar heading. The title alone decides the view. If it is exactly "Image", the picture is
 * loaded with Picasso and the web view is hidden. Any other title hides the image and loads the
 * URL in the web view.
 */
package com.talnenia.connect.admin.views.assignment.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.squareup.picasso.Picasso
import com.talnenia.connect.utils.Constants
import com.connect.talnenia.R.id as ViewIds

/** Shows a homework attachment full screen: an image as a picture, any other file (a PDF) in a web view. */
class ImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attachment_image)
        val url = intent.getStringExtra(Constants.URL).orEmpty()
        val title = intent.getStringExtra(Constants.TITLE).orEmpty()
        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = title
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }
        val image = findViewById<ImageView>(ViewIds.ivAttachmentImage)
        val web = findViewById<WebView>(ViewIds.wvAttachment)
        // The match is exact and case sensitive, so "image" or "Image 1" goes to the web view.
        if (title == "Image") {
            web.visibility = View.GONE
            // Picasso rejects an empty path, so a blank URL is skipped and the image stays empty.
            if (url.isNotBlank()) Picasso.get().load(url).into(image)
        } else {
            image.visibility = View.GONE
            // Unlike the image branch, this passes the URL to the web view even when it is empty.
            web.loadUrl(url)
        }
    }
}
