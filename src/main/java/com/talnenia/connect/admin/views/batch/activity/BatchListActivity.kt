/*
 * Shows the batches screen, with a titled toolbar whose back control closes it and a card that
 * opens BatchCreateActivity in add mode.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.card.MaterialCardView

class BatchListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_list)

        findViewById<View>(ViewIds.toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading)
            .text = getString(R.string.batches)
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener { onBackPressed() }


        // Passes the "mode" extra as "add" for BatchCreateActivity to read.
        findViewById<MaterialCardView>(ViewIds.cardView).setOnClickListener {
            startActivity(Intent(this, BatchCreateActivity::class.java).putExtra("mode", "add"))
        }
    }

    private val tabTitles: List<String> = listOf("Registered", "Deleted")
}
