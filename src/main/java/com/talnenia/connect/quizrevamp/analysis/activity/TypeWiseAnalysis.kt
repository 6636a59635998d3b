/*
 * Shows a per-section breakdown of one quiz's results, taken entirely from the Intent that
 * launched it. onCreate sets the heading and back button, reads the quiz name and a serialized
 * section list, reports a view event through the injected utils with the stored organization id,
 * then passes the list to setRv. setRv binds that list to a vertical RecyclerView via
 * TypeWiseAnalysisAdapter, so the extras must be read before it runs.
 */
package com.talnenia.connect.quizrevamp.analysis.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textview.MaterialTextView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.quizrevamp.analysis.adapter.TypeWiseAnalysisAdapter
import com.talnenia.connect.quizrevamp.model.analysis.Sections
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class TypeWiseAnalysis : AppCompatActivity() {
    var sectionsList = ArrayList<Sections?>()
    var quizName = ""
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_type_wise_analysis)
        findViewById<TextView>(ViewIds.tvHeading).setText("Analysis")
        findViewById<ImageView>(ViewIds.bt_back).setOnClickListener {
            // Calls the superclass back handling directly rather than any override in this
            // activity.
            super.onBackPressed()
        }
        // The quizName extra is required; a missing extra throws here.
        quizName = intent.getStringExtra("quizName")!!
        findViewById<MaterialTextView>(ViewIds.tvQuizName).setText(quizName)
        // A missing or differently typed extra makes this cast fail.
        sectionsList = intent.getSerializableExtra("sectionanalysis") as ArrayList<Sections?>
        // The organization id falls back to an empty string when nothing is stored.
        utils.sendDataToSegment(
            hashMapOf(
                "org_id" to
                        Prefs.getString(
                            "my_organization",
                            ""
                        )
            ), "Student Quiz view question-wise analysis", this
        )
        setRv(sectionsList)
    }

    /**
     * The layout manager is set before the adapter so the list is laid out vertically from the
     * first pass.
     */
    fun setRv(sectionsList: ArrayList<Sections?>) {
        findViewById<RecyclerView>(ViewIds.rvAnalysis).layoutManager =
            LinearLayoutManager(this@TypeWiseAnalysis)
        findViewById<RecyclerView>(ViewIds.rvAnalysis).adapter =
            TypeWiseAnalysisAdapter(this@TypeWiseAnalysis, sectionsList)
    }
}
