/*
 * Lists the admin's doubts in a RecyclerView, fed by AdminDoubtsViewModel's LiveData for the list,
 * the loader and errors. Observers are wired once in onCreate. Each fetch, whether from onResume
 * or from the filter sheet's callbacks, replaces the list and rebuilds the adapter. The filter
 * values come from three Prefs keys defined on FilterBottomSheet and are read on every resume.
 * Tapping a row starts AnswerDoubtActivity with that doubt's id.
 */
package com.talnenia.connect.admin.views.doubts

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.doubts.RespAdminDoubt
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import com.connect.talnenia.R.id as ViewIds
import org.koin.android.ext.android.inject

/**
 * The students' doubts, narrowed by the filter sheet (subject, chapter, answered or not). A tap opens the doubt to
 * answer it. The filter last applied is kept in the sheet's preferences and used again on return; the sheet
 * clears them itself.
 */
class AdminDoubtsActivity : AppCompatActivity(), FilterBottomSheet.FilterSheetListener {

    private val doubtsViewModel: AdminDoubtsViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_doubts)
        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Doubts"
        // A tap anywhere on the toolbar view goes back, calling the superclass method directly.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }
        findViewById<MaterialButton>(ViewIds.btnFilterDoubts).setOnClickListener {
            // Each tap builds a fresh sheet and registers this activity as its listener, which
            // then receives onFilterApplied or onFilterCleared.
            FilterBottomSheet.newInstance().apply { setFilterListener(this@AdminDoubtsActivity) }
                .show(supportFragmentManager, "Filter")
        }
        findViewById<RecyclerView>(ViewIds.rvAdminDoubts).layoutManager = LinearLayoutManager(this)
        // A null list is shown as empty, so the no-doubts placeholder appears.
        doubtsViewModel.doubtsList().observe(this) { showDoubts(it ?: emptyList()) }
        doubtsViewModel.doubtsLoader().observe(this) {
            findViewById<ProgressBar>(ViewIds.pbAdminDoubts).visibility = if (it) View.VISIBLE else View.GONE
        }
        doubtsViewModel.doubtsError().observe(this) { utils.showError(it) }
    }

    /**
     * Runs on the first start and on each return, such as after answering in AnswerDoubtActivity.
     * Missing prefs give an empty subject and chapter, and a blank answer type becomes "0". Those
     * are the same values onFilterCleared sends.
     */
    override fun onResume() {
        super.onResume()
        doubtsViewModel.fetchDoubts(
            Prefs.getString(FilterBottomSheet.KEY_SUBJECT_ID, ""),
            Prefs.getString(FilterBottomSheet.KEY_CHAPTER_NAME, ""),
            Prefs.getString(FilterBottomSheet.KEY_ANSWER_TYPE, "").ifBlank { "0" }
        )
    }

    /**
     * Uses the values the sheet passes directly rather than reading the prefs.
     */
    override fun onFilterApplied(doubtFilter: FilterBottomSheet.DoubtFilter) {
        doubtsViewModel.fetchDoubts(doubtFilter.subjectId, doubtFilter.chapter, doubtFilter.answType)
    }

    override fun onFilterCleared() {
        doubtsViewModel.fetchDoubts("", "", "0")
    }

    /**
     * A new adapter is set on every update, so the whole list rebinds from the captured doubts.
     */
    private fun showDoubts(doubts: List<RespAdminDoubt>) {
        findViewById<LinearLayout>(ViewIds.llNoDoubts).visibility = if (doubts.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(ViewIds.rvAdminDoubts).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_admin_doubt, parent, false)
            ) {}

            override fun getItemCount() = doubts.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val doubt = doubts[position]
                holder.itemView.findViewById<TextView>(ViewIds.tvDoubtDescription).text = doubt.description
                // askedBy and created_at may be null, and with both null the line reads " · ".
                // created_at goes through TimeUtility.getLocalFromUTC only when it is present.
                holder.itemView.findViewById<TextView>(ViewIds.tvDoubtAskedBy).text =
                    "${doubt.askedBy.orEmpty()} · ${doubt.created_at?.let { TimeUtility.getLocalFromUTC(it) }.orEmpty()}"
                // Example: a count of 3 shows "3 answers", and a null count shows "0 answers".
                holder.itemView.findViewById<TextView>(ViewIds.tvDoubtAnswers).text = "${doubt.answers ?: 0} answers"
                holder.itemView.setOnClickListener {
                    // Only the doubt id is passed, under the key defined by
                    // AdminDoubtAnswerAdapter. A null _id puts a null extra.
                    startActivity(
                        Intent(this@AdminDoubtsActivity, AnswerDoubtActivity::class.java)
                            .putExtra(AdminDoubtAnswerAdapter.KEY_DOUBT_ID, doubt._id)
                    )
                }
            }
        }
    }
}
