/*
 * Shows one image full screen with pinch-to-zoom. The URL arrives in the launching intent's
 * "imgurl" extra, Glide loads it into the ImageView, and an ImageMatrixTouchHandler then turns
 * touch gestures into changes of that view's image matrix. The toolbar shows an empty heading, and
 * its back button leaves the screen.
 */
package com.talnenia.connect.ui.parent.doubts.answerdoubt

import android.graphics.Matrix
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.utils.ToolbarHelper
import org.koin.android.ext.android.inject

class BigImageActivity : AppCompatActivity() {
    private val toolbarHelper: ToolbarHelper by inject()
    var url: String = ""
    var list: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_big_image)

        findViewById<TextView>(ViewIds.tvToolbarHeading).text = ""
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            // Delegates to the inherited back handling, so the toolbar button closes this screen.
            super.onBackPressed()
        }
        // The launching intent must supply "imgurl", because the !! throws if the extra is absent.
        // An empty string skips loading entirely, so the view stays blank and gets no zoom
        // handling.
        url = intent.getStringExtra("imgurl")!!
        if (url.isNotEmpty()) {
            Glide.with(this)
                .load(url)
                .into(findViewById<ImageView>(ViewIds.imgPinch))

            // Reset the matrix so pinch-to-zoom starts from the untransformed image
            findViewById<ImageView>(ViewIds.imgPinch).imageMatrix = Matrix()
            findViewById<ImageView>(ViewIds.imgPinch).invalidate()
            // Touch handling is attached only when a URL was given.
            findViewById<ImageView>(ViewIds.imgPinch).setOnTouchListener(
                ImageMatrixTouchHandler(
                    this
                )
            )

        }

    }
}
