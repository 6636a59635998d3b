/*
 * Shows the chapter detail analysis layout, whose back button closes the screen through the normal
 * back handling.
 */
package com.talnenia.connect.ui.parent.analysis

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds

class ChapterDetailAnalysis :AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chapter_detail_analysis)
        findViewById<RelativeLayout>(ViewIds.btBack).setOnClickListener {
            onBackPressed()
        }
    }
}
