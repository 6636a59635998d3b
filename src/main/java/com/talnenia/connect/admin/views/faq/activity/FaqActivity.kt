/*
 * Shows an FAQ screen with a toolbar titled "FAQ", a back control and two cards. Each card opens
 * its own video playlist in the browser through the injected Utils. All views are looked up after
 * setContentView, so they must exist in activity_faq.
 */
package com.talnenia.connect.admin.views.faq.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class FaqActivity : AppCompatActivity() {
    /**
     * Koin's inject resolves Utils lazily, so the instance is fetched on the first card tap rather
     * than when the screen is created.
     */
    private val utils by inject<Utils>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        //Toolbar
        findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text = "FAQ"
        // The toolbar's back control runs the default back handling, which finishes this screen.
        findViewById<LinearLayout>(com.connect.talnenia.R.id.btAdminToolbarBack).setOnClickListener { super.onBackPressed() }

        //URL
        findViewById<MaterialTextView>(com.connect.talnenia.R.id.tvHindi).text = "Click To Watch In Hindi"
        findViewById<MaterialTextView>(com.connect.talnenia.R.id.tvEnglish).text = "Click To Watch In English"

        // Each card opens the playlist that matches the label set on its paired text view above,
        // Hindi here and English below.
        findViewById<MaterialCardView>(com.connect.talnenia.R.id.cdHindi).setOnClickListener { utils.openInBrowser("https://www.youtube.com/playlist?list=PL_A3RPT41It_WiYbCiTlLtDPgZzb87TJB") }
        findViewById<MaterialCardView>(com.connect.talnenia.R.id.cdEnglish).setOnClickListener { utils.openInBrowser("https://www.youtube.com/playlist?list=PL_A3RPT41It8t2SdLfltLgXGCw8OguHES") }
    }
}
